/*
 * Builds one phone contact from twelve form values and keeps a matching row in the app's SQLite
 * table. The constructor copies the values and opens a writable database straight away, so each
 * instance must end with closeDB. startProcess turns the values into a single contacts batch: a
 * raw-contact insert first, then data rows that point back to it. save then writes the record with
 * its expiry, and MainScreenActivity calls it only after startProcess returns true.
 */
package com.fenbetix.tempnumber;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;

/**
 * Adds one contact to the phone and keeps its record in the app's database.
 */
public class ContactStore {

	Context context;
	SQLiteDatabase db;
	String name, family, phone, cell, email, fax, company, street, city, state, zip, title;

	public ContactStore(Context context, String name, String family, String phone, String cell,
			String email, String fax, String company, String street, String city, String state,
			String zip, String title) {
		this.context = context;
		this.name = name;
		this.family = family;
		this.phone = phone;
		this.cell = cell;
		this.email = email;
		this.fax = fax;
		this.company = company;
		this.street = street;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.title = title;
		db = new DataProvider(context).getWritableDatabase();
	}

	/**
	 * Adds the contact in one batch, leaving out empty values, so its display name is "name
	 * family". Returns whether the batch applied.
	 */
	public boolean startProcess() {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// This insert must stay at index 0, because every data row built by add takes its raw
		// contact id through withValueBackReference(..., 0). A null account type and name leave
		// the raw contact without an account.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		add(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, name,
				StructuredName.FAMILY_NAME, family);
		addPhone(ops, cell, Phone.TYPE_MOBILE);
		addPhone(ops, phone, Phone.TYPE_HOME);
		addPhone(ops, fax, Phone.TYPE_FAX_WORK);
		add(ops, Email.CONTENT_ITEM_TYPE, Email.DATA, email, Email.TYPE, Email.TYPE_WORK);
		add(ops, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, company,
				Organization.TITLE, title);
		add(ops, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, street,
				StructuredPostal.CITY, city, StructuredPostal.REGION, state,
				StructuredPostal.POSTCODE, zip);
		// applyBatch runs the whole list in one call. Any exception, even one caused by a single
		// bad row, is logged and becomes false, and the caller then skips save.
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			Log.e("tempnumber ContactStore", "Error when adding the contact", e);
			return false;
		}
	}

	void addPhone(ArrayList<ContentProviderOperation> ops, String number, int type) {
		add(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number, Phone.TYPE, type);
	}

	/**
	 * Adds a data row to the new raw contact from column and value pairs; a row whose text
	 * values are all empty is left out.
	 */
	void add(ArrayList<ContentProviderOperation> ops, String mimeType, Object... pairs) {
		ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, mimeType);
		boolean any = false;
		// pairs alternate a column name and its value, so the array length must be even. Every
		// even slot must hold a String, or the cast fails.
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			if (value == null || "".equals(value))
				continue;
			b.withValue((String) pairs[i], value);
			// Only a String value marks the row as worth keeping, and an Integer type code does
			// not. For addPhone(ops, "", Phone.TYPE_MOBILE) the pairs are {NUMBER, "", TYPE, 2}:
			// the number is skipped, TYPE is set to 2, any stays false, and the row is dropped.
			any |= value instanceof String;
		}
		if (any)
			ops.add(b.build());
	}

	/**
	 * Saves the record of a live contact (st=0) that expires at the given time in millis.
	 */
	public void save(long expiry) {
		// Every form value is stored here, empty strings included, together with the expiry and
		// status 0.
		ContentValues cv = new ContentValues();
		cv.put(DataProvider.name, name);
		cv.put(DataProvider.family, family);
		cv.put(DataProvider.phone, phone);
		cv.put(DataProvider.cell, cell);
		cv.put(DataProvider.email, email);
		cv.put(DataProvider.fax, fax);
		cv.put(DataProvider.comp, company);
		cv.put(DataProvider.street, street);
		cv.put(DataProvider.city, city);
		cv.put(DataProvider.state, state);
		cv.put(DataProvider.zip, zip);
		cv.put(DataProvider.title, title);
		cv.put(DataProvider.exp, expiry);
		cv.put(DataProvider.sta, 0);
		db.insert(DataProvider.tab, null, cv);
	}

	public void closeDB() {
		db.close();
	}
}
