/*
 * SQLite helper for the Temp_Contact database at version 1, which has a single Contacts table. The
 * constants are column names shared by the other classes. The date column holds an expiry time in
 * milliseconds. The st column is 0 for a live temporary contact and 1 for one removed from the
 * phone but kept for review. An upgrade drops the table and recreates it, which discards every
 * stored row.
 */
package com.fenbetix.tempnumber;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataProvider extends SQLiteOpenHelper {

	static final String db_name = "Temp_Contact";
	static final String tab = "Contacts";
	static final String id = "_id";
	static final String name = "name";
	static final String family = "family";
	static final String phone = "phone";
	static final String cell = "cell";
	static final String email = "email";
	static final String fax = "fax";
	static final String comp = "company";
	static final String exp = "date";
	static final String sta = "st";
	static final String street="street";
	static final String city="city";
	static final String state="state";
	static final String zip="zip";
	static final String title="title";
	
	
	public DataProvider(Context context) {
		super(context, db_name, null, 1);
	}

	public void onCreate(SQLiteDatabase db) {
		// Other classes read columns by position, such as index 8 for date in ContactService, so
		// changing the order of columns here breaks those reads.
		String st = "Create table " + tab + "(" + id
				+ " integer primary key autoincrement, " + name + " text , "
				+ family + " text, " + phone + " text ," + cell + " text ,"
				+ email + " text, " + fax + " text, " + comp + " text, " + exp
				+ " integer ," + sta + " integer," +street +" text, "+city +" text, "+state+" text, "+zip+" text, "+title+" text)";
		db.execSQL(st);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
		Log.w(DataProvider.class.getName(), "database upgraded to "
				+ oldver + " to " + newver + " version");
		db.execSQL("Drop table if exists " + tab);
		onCreate(db);
	}

}
