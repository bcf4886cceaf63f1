/*
 * Drives the form end to end in Robolectric: typed fields, the Done button, the contacts batch
 * recorded by the shadow content resolver, the saved record and the finish screen's result. The
 * first record in each test's database gets id 1, and both tests read that id.
 */
package com.fenbetix.tempnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {

	MainScreenActivity main;

	@Before
	public void open() {
		// Details.status is static and the splash tests set it, so false is forced here to get a
		// banner extra of true.
		Details.status = false;
		main = Robolectric.setupActivity(MainScreenActivity.class);
	}

	void type(int id, String text) {
		((EditText) main.findViewById(id)).setText(text);
	}

	List<?> batch() {
		return shadowOf(main.getContentResolver()).getContentProviderOperations(
				ContactsContract.AUTHORITY);
	}

	@Test
	public void doneAddsTheContactSavesItsRecordAndOpensTheFinishScreen() {
		type(R.id.edit_name, "John");
		type(R.id.edit_family, "Smith");
		// The surrounding spaces check that the stored number and the passed number are both
		// trimmed.
		type(R.id.edit_mobile, " 555 1234 ");
		type(R.id.edit_email, "john@example.org");
		((Spinner) main.findViewById(R.id.spinner_exp)).setSelection(1);
		long before = System.currentTimeMillis();
		main.findViewById(R.id.btn_done).performClick();

		String batch = batch().toString();
		assertTrue(batch, batch.contains("data2=John, data3=Smith}"));
		// data2=2 is Phone.TYPE_MOBILE for the phone row and Email.TYPE_WORK for the email row,
		// since both constants equal 2.
		assertTrue(batch, batch.contains("data1=555 1234, data2=2}"));
		assertTrue(batch, batch.contains("data1=john@example.org, data2=2}"));
		long[] record = TestData.record(main, 1);
		assertEquals(0, record[0]);
		// Rounding the day count absorbs the time between before and the save, so a 7-day expiry
		// reads 7.
		assertEquals(7, Math.round((record[1] - before) / 86400000.0));

		IntentForResult finish = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AppFinishActivity.class.getName(), finish.intent.getComponent().getClassName());
		assertEquals("555 1234", finish.intent.getStringExtra("mobile"));
		assertTrue(finish.intent.getBooleanExtra("banner", false));

		// receiveResult feeds the finish screen's answer back into onActivityResult with
		// RESULT_OK.
		shadowOf(main).receiveResult(finish.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "NEW"));
		assertEquals("", ((EditText) main.findViewById(R.id.edit_name)).getText().toString());
		shadowOf(main).receiveResult(finish.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "EXIT"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void anEmptyNameOrMobileShowsAnErrorAndSavesNothing() {
		type(R.id.edit_mobile, "555");
		main.findViewById(R.id.btn_done).performClick();
		assertEquals(main.getString(R.string.error_name1),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		type(R.id.edit_name, "John");
		// A mobile of only spaces trims to empty, so it must raise the mobile error.
		type(R.id.edit_mobile, "  ");
		main.findViewById(R.id.btn_done).performClick();
		assertEquals(main.getString(R.string.error_mobile),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Neither click may write a record, build a batch or start a screen.
		assertNull(TestData.record(main, 1));
		assertTrue(batch().isEmpty());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
