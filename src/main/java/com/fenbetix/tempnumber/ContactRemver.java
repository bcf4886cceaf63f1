/*
 * Runs with no visible screen. It schedules a wake-up alarm for one second past midnight at the
 * start of the next day and restarts ContactService so that a removal pass runs now. It then
 * finishes at once.
 */
package com.fenbetix.tempnumber;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ContactRemver extends Activity {

	SQLiteDatabase rdb;
	SQLiteDatabase wdb;
	Calendar c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c = Calendar.getInstance();

		Intent i = new Intent("com.fenbetix.tempnumber.remover");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
		// only one alarm is pending for this action.
		PendingIntent pi = PendingIntent.getActivity(getBaseContext(), 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// GregorianCalendar is lenient, so a day past the end of the month rolls over; for
		// example, the 31st plus one becomes the 1st of the next month at 00:00:01.
		GregorianCalendar gc = new GregorianCalendar(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DATE) + 1, 0, 0, 1);

		AlarmManager am = (AlarmManager) getBaseContext().getSystemService(
				Context.ALARM_SERVICE);

		am.set(AlarmManager.RTC_WAKEUP, gc.getTimeInMillis(), pi);

		rdb = new DataProvider(this).getReadableDatabase();
		wdb = new DataProvider(this).getReadableDatabase();

		Intent ii = new Intent(this, ContactService.class);
		// Stopping before starting forces a fresh onCreate in ContactService, which is where its
		// removal pass runs.
		stopService(ii);
		startService(ii);

		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	protected void onDestroy() {
		if (rdb != null) {
			rdb.close();
		}
		if (wdb != null) {
			wdb.close();
		}
		super.onDestroy();
	}

}
