/*
 * Deletes temporary contacts whose expiry has passed from the phone's contacts, then stops itself.
 * onCreate opens the databases and calls removeExpiredContacts right away, so each start of the
 * service runs exactly one pass. Rows with st=0 count as live. For each live row whose stored time
 * is earlier than the time taken in onCreate, raw contacts with the matching display name are
 * deleted. The row is then either set to st=1, which keeps it for review in pro mode, or removed
 * from the table. Pro mode depends on a file in app storage that decrypts to a fixed value.
 */
package com.fenbetix.tempnumber;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ContactService extends Service {
	SQLiteDatabase rdb;
	SQLiteDatabase wdb;
	Calendar currentTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		Log.d("tempnumber ContactService", "Create");
		// The expiry check compares every row against this single moment, taken once when the
		// service is created.
		currentTime = Calendar.getInstance();

		rdb = new DataProvider(getBaseContext()).getReadableDatabase();
		wdb = new DataProvider(getBaseContext()).getWritableDatabase();

		removeExpiredContacts();

	}

	public void removeExpiredContacts() {
		boolean pro = isPro();
		try {
			// With all columns selected, the cursor follows the order in DataProvider.onCreate: 1
			// is name, 2 is family and 8 is the expiry date in milliseconds.
			Cursor cr = rdb.query(DataProvider.tab, null, "st=" + 0, null,
					null, null, null);
			// This second cursor is used only for the total row count in the log.
			Cursor crnew = rdb.query(DataProvider.tab, null, null, null, null,
					null, null);
			Log.d("tempnumber ContactService",
					"In DB:" + crnew.getCount() + " live: " + cr.getCount());
			crnew.close();
			if (cr.moveToFirst()) {
				do {
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTimeInMillis(cr.getLong(8));

					String name = "";

					if (gc.before(currentTime)) {

						// Builds "name family", or just "name" when family is empty or null, to
						// match the phone's display name. Every raw contact with exactly that
						// display name is deleted.
						if (!TextUtils.isEmpty(cr.getString(2)))
							name = cr.getString(1) + " " + cr.getString(2);
						else
							name = cr.getString(1);

						ContentResolver resolver = getContentResolver();
						String where = ContactsContract.Data.DISPLAY_NAME
								+ " = ? ";
						String[] params = new String[] { name };

						ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
						ops.add(ContentProviderOperation
								.newDelete(
										ContactsContract.RawContacts.CONTENT_URI)
								.withSelection(where, params).build());
						Log.d("tempnumber ContactService", "Deleting " + name);
						try {

							resolver.applyBatch(ContactsContract.AUTHORITY, ops);
							// The row is flagged only if the batch did not throw. A failed batch is
							// logged and the loop goes on with the next row.
							updateDeletedFlag(cr.getInt(0), pro);
						} catch (RemoteException | OperationApplicationException e) {
							Log.e("tempnumber ContactService",
									"Error when deleting contacts "
											+ e.getLocalizedMessage());
						}

					}

				} while (cr.moveToNext());
			}
			cr.close();
		} catch (Exception e) {
			Log.e("tempnumber ContactService",
					"Error when removing contacts " + e.getLocalizedMessage());
		}

		stopSelf();
	}

	/**
	 * In pro mode the row is kept with st=1, so DeletedNumberActivity can list it and restore it;
	 * otherwise the row is removed for good.
	 */
	void updateDeletedFlag(int id, boolean pro) {
		ContentValues cv = new ContentValues();
		cv.put(DataProvider.sta, 1);
		if (pro)
			wdb.update(DataProvider.tab, cv, "_id=" + id, null);
		else
			wdb.delete(DataProvider.tab, "_id=" + id, null);
	}

	private boolean isPro() {
		boolean ret = false;
		try {

			String data = "";
			FileInputStream fis = openFileInput("temp.fenbetix");
			// Each byte is added to the string as one char, from 0 to 255, so data holds exactly
			// the file's bytes.
			int x = fis.read();
			while (x != -1) {
				data += ((char) x);
				x = fis.read();
			}
			fis.close();

			if (Crypto.decrypt(data, Details.key).equals(Details.data)) {
				ret = true;
			} else {
				ret = false;
			}

		} catch (Exception e) {
			Log.e("tempnumber ContactService",
					"Error getting pro mode" + e.getLocalizedMessage());
		}
		return ret;
	}

	public void onDestroy() {
		if (rdb != null) {
			rdb.close();
		}
		if (wdb != null) {
			wdb.close();
		}
		Log.d("tempnumber ContactService", "Destroyed");
		super.onDestroy();
	}

}
