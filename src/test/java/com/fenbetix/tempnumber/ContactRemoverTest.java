/*
 * Checks the expiry sweep that starts at boot. The receiver starts ContactRemver, which schedules
 * one alarm and starts ContactService, and creating that service removes expired contacts from the
 * phone. Without a pro file the expired records are deleted. With one they stay, marked with st 1.
 */
package com.fenbetix.tempnumber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactRemoverTest {

	Application app = RuntimeEnvironment.getApplication();
	long now = System.currentTimeMillis();

	/** Boot starts ContactRemver, which reschedules itself and restarts ContactService. */
	String bootAndRunTheService() {
		new Reciver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent remover = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactRemver.class.getName(), remover.getComponent().getClassName());
		ContactRemver r = Robolectric.buildActivity(ContactRemver.class, remover).create().get();
		assertTrue(r.isFinishing());
		assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms().size());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ContactService.class.getName(), service.getComponent().getClassName());
		// Only create() is called, so the removal must happen while the service is being created
		// for the batch read below to exist.
		Robolectric.buildService(ContactService.class, service).create();
		// The host keeps the last batch.
		return shadowOf(app.getContentResolver())
				.getContentProviderOperations(ContactsContract.AUTHORITY).toString();
	}

	@Test
	public void expiredContactsLeaveThePhoneAndTheirRecordsGoWhenNotPro() {
		// The three expired records cover a null, a filled and an empty family. The live one
		// expires 100 seconds ahead and must survive untouched.
		int noFamily = TestData.insert(app, "Prince", null, "554", now - 1000, 0);
		int expired = TestData.insert(app, "John", "Smith", "555", now - 1000, 0);
		int alone = TestData.insert(app, "Cher", "", "556", now - 1000, 0);
		int live = TestData.insert(app, "Jane", "Doe", "557", now + 100000, 0);
		// Cher's batch must be the last one applied. Her empty family yields the plain name "Cher"
		// with no trailing space.
		assertTrue(bootAndRunTheService().contains("selectionArgs={0=Cher}"));
		assertNull(TestData.record(app, noFamily));
		assertNull(TestData.record(app, expired));
		assertNull(TestData.record(app, alone));
		// record returns {st, expiry}, so the live row still has status 0 and its original time.
		assertArrayEquals(new long[] { 0, now + 100000 }, TestData.record(app, live));
	}

	@Test
	public void inProModeTheRecordIsKeptAsRemoved() throws Exception {
		// A pro file holding Details.data switches the sweep from deleting records to marking
		// them.
		TestData.writeProFile(app, Details.data);
		int expired = TestData.insert(app, "John", "Smith", "555", now - 1000, 0);
		assertTrue(bootAndRunTheService().contains("selectionArgs={0=John Smith}"));
		// st 1 is the removed state that DeletedNumberActivity lists.
		assertEquals(1, TestData.record(app, expired)[0]);
	}
}
