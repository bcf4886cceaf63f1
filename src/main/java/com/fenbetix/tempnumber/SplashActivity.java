/*
 * Shows a splash screen, then after 500 ms a background thread opens MainScreenActivity and
 * finishes this one. onCreate also schedules a wake-up alarm and sets Details.status from a stored
 * file.
 */
package com.fenbetix.tempnumber;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import java.io.FileInputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SplashActivity extends Activity implements Runnable {
	Thread th;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		th = new Thread(this);

		th.start();
		
		// FLAG_CANCEL_CURRENT cancels any matching pending intent from an earlier launch before
		// this alarm's intent is made.
		Intent intent = new Intent("com.fenbetix.tempnumber.remover");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent sender = PendingIntent.getActivity(getBaseContext(), 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar cal = Calendar.getInstance();

		// Adding one to the day relies on calendar leniency: on 31 January this gives 1 February,
		// 00:00:01.
		GregorianCalendar gc = new GregorianCalendar(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DATE) + 1, 0, 0, 1);
		AlarmManager am = (AlarmManager) getBaseContext().getSystemService(
				Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, gc.getTimeInMillis(), sender);
		
		try {

			String de_data = "";
			FileInputStream fis = openFileInput("temp.fenbetix");

			// Reads each byte as one char; status becomes true only when the decrypted text equals
			// Details.data, and false on a mismatch or any exception, such as a missing file.
			int ch = fis.read();
			while (ch != -1) {
				de_data += (char) ch;
				ch = fis.read();
			}
			fis.close();

			if (Crypto.decrypt(de_data, Details.key).equals(Details.data)) {
				Details.status = true;
			} else {

				Details.status = false;
			}

		} catch (Exception e) {
			
			Details.status = false;
		}
	}

	@Override
	public void run() {
		try {
			Thread.sleep(500);
			startActivity(new Intent(this, MainScreenActivity.class));
			finish();

		} catch (Exception e) {

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
