/*
 * Covers SplashActivity's start-up. It sets Details.status from the pro file, schedules the
 * remover alarm, and then opens the main screen.
 */
package com.fenbetix.tempnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void staleStatus() {
		// Starting from true shows that a launch with no pro file turns the flag off.
		Details.status = true;
	}

	@Test
	public void launchSchedulesTheRemoverAndOpensTheMainScreen() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		assertFalse(Details.status);

		ScheduledAlarm alarm = shadowOf((AlarmManager) splash.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		// The hour, minute and second can sum to 1 only when one of them is 1 and the other two
		// are 0, as in 01:00:00.
		assertEquals(1, at.get(Calendar.SECOND) + at.get(Calendar.MINUTE) + at.get(Calendar.HOUR_OF_DAY));
		assertEquals("com.fenbetix.tempnumber.remover",
				shadowOf(alarm.operation).getSavedIntent().getAction());

		Intent next = null;
		// The main screen is not started during create, so this polls up to 50 times at 100 ms
		// each, about 5 seconds, before failing.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void onlyAFileThatDecryptsToTheDataTurnsProOn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestData.writeProFile(context, Details.data);
		Robolectric.buildActivity(SplashActivity.class).create();
		assertTrue(Details.status);

		TestData.writeProFile(context, "not reg");
		Robolectric.buildActivity(SplashActivity.class).create();
		assertFalse(Details.status);

		// "no hex" cannot be parsed as hex, and the flag still ends false even though it was true
		// before the run.
		context.openFileOutput("temp.fenbetix", 0).write("no hex".getBytes());
		Details.status = true;
		Robolectric.buildActivity(SplashActivity.class).create();
		assertFalse(Details.status);
	}
}
