/*
 * Test-side helpers that write the pro file and that write and read records in the app's table
 * through DataProvider. Each call opens and closes its own database.
 */
package com.fenbetix.tempnumber;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.FileOutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The tests' own pro file and records. */
class TestData {

	/** Writes the pro file as hex of the text encrypted the way Crypto.decrypt reads it. */
	static void writeProFile(Context context, String text) throws Exception {
		// Uses the same key as Crypto.decrypt: the first 16 bytes of the SHA-256 of Details.key,
		// with AES in ECB mode and PKCS5 padding.
		byte[] raw = MessageDigest.getInstance("SHA-256").digest(Details.key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, 0, 16, "AES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(text.getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		FileOutputStream out = context.openFileOutput("temp.fenbetix", Context.MODE_PRIVATE);
		out.write(hex.toString().getBytes("UTF-8"));
		out.close();
	}

	static int insert(Context context, String name, String family, String cell, long date, int st) {
		ContentValues cv = new ContentValues();
		cv.put(DataProvider.name, name);
		cv.put(DataProvider.family, family);
		cv.put(DataProvider.cell, cell);
		cv.put(DataProvider.exp, date);
		cv.put(DataProvider.sta, st);
		SQLiteDatabase db = new DataProvider(context).getWritableDatabase();
		// db.insert returns the new row id, or -1 on failure, and callers pass the int cast of it
		// to record.
		int id = (int) db.insert(DataProvider.tab, null, cv);
		db.close();
		return id;
	}

	/** The record's st and date, or null when it is gone. */
	static long[] record(Context context, int id) {
		SQLiteDatabase db = new DataProvider(context).getReadableDatabase();
		// The column order fixes the result: index 0 is st and index 1 is the expiry.
		android.database.Cursor c = db.query(DataProvider.tab, new String[] { DataProvider.sta,
				DataProvider.exp }, "_id=?", new String[] { "" + id }, null, null, null);
		long[] r = c.moveToFirst() ? new long[] { c.getLong(0), c.getLong(1) } : null;
		c.close();
		db.close();
		return r;
	}
}
