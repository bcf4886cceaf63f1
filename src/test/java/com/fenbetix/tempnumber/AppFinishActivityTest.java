/*
 * Drives AppFinishActivity in Robolectric through its two extras and its buttons. Each check reads
 * the started intents, the log, or the result the activity sets.
 */
package com.fenbetix.tempnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppFinishActivityTest {

	/**
	 * The mobile extra has surrounding spaces, and the call check expects "tel:555 1234", so the
	 * activity must trim the number before it builds the URI.
	 */
	AppFinishActivity open(boolean banner) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AppFinishActivity.class)
				.putExtra("mobile", " 555 1234 ").putExtra("banner", banner);
		return Robolectric.buildActivity(AppFinishActivity.class, i).setup().get();
	}

	@Test
	public void theButtonsCallRateShowMoreAndReportNew() {
		AppFinishActivity finish = open(true);
		assertEquals(View.VISIBLE, finish.findViewById(R.id.rl_banner).getVisibility());

		finish.findViewById(R.id.b_call).performClick();
		// getNextStartedActivity hands out started intents in order, so each button's intent is
		// read right after its click.
		Intent call = shadowOf(finish).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555 1234", call.getDataString());

		finish.findViewById(R.id.b_rate).performClick();
		assertEquals("market://details?id=com.fenbetix.tempnumber",
				shadowOf(finish).getNextStartedActivity().getDataString());

		finish.findViewById(R.id.more).performClick();
		// The more button is checked only through the single log line it leaves under the
		// Chartboost tag.
		assertEquals(1, ShadowLog.getLogsForTag("Chartboost").size());

		finish.findViewById(R.id.b_new).performClick();
		// New ends the screen with RESULT_OK and result NEW, which is the answer
		// MainScreenActivity uses to clear its form.
		assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());
		assertEquals("NEW", shadowOf(finish).getResultIntent().getStringExtra("result"));
		assertTrue(finish.isFinishing());
	}

	@Test
	public void exitReportsExitAndNoBannerStaysHidden() {
		AppFinishActivity finish = open(false);
		assertEquals(View.GONE, finish.findViewById(R.id.rl_banner).getVisibility());
		finish.findViewById(R.id.b_exit).performClick();
		assertEquals("EXIT", shadowOf(finish).getResultIntent().getStringExtra("result"));
		assertTrue(finish.isFinishing());
	}
}
