/*
 * Exercises the list of removed contacts that the main screen's edit button opens. Each test
 * instance inserts four records in its field initialisers, three with st 1 and one with st 0. The
 * list should therefore show only the three removed ones, sorted by family name. Restoring or
 * deleting a row hides it instead of removing the view, so row indexes stay fixed across the
 * steps.
 */
package com.fenbetix.tempnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeletedNumberActivityTest {

	long now = System.currentTimeMillis();
	int brown = TestData.insert(RuntimeEnvironment.getApplication(), "Ann", "Brown", "555", now, 1);
	int adams = TestData.insert(RuntimeEnvironment.getApplication(), "Bob", "Adams", "556", now, 1);
	int crane = TestData.insert(RuntimeEnvironment.getApplication(), "Cy", "Crane", "557", now, 1);
	int live = TestData.insert(RuntimeEnvironment.getApplication(), "Dan", "Zed", "558", now, 0);
	DeletedNumberActivity removed;
	LinearLayout list;

	RelativeLayout row(int i) {
		return (RelativeLayout) list.getChildAt(i);
	}

	/**
	 * Opens the row's dialog by clicking its first child and presses the given dialog button. It
	 * then returns the contacts batch that followed.
	 */
	String restore(int row, int button) {
		row(row).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		assertEquals(View.GONE, row(row).getVisibility());
		return shadowOf(removed.getContentResolver())
				.getContentProviderOperations(ContactsContract.AUTHORITY).toString();
	}

	@Test
	public void theMainScreenOpensTheListOfRemovedContactsByFamily() {
		// Details.status is static and other tests change it, so it is set before the main screen
		// is built.
		Details.status = false;
		MainScreenActivity main = Robolectric.setupActivity(MainScreenActivity.class);
		main.findViewById(R.id.btn_edit).performClick();
		removed = Robolectric.buildActivity(DeletedNumberActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		list = (LinearLayout) removed.findViewById(R.id.del_list);

		assertEquals(3, list.getChildCount());
		RelativeLayout first = (RelativeLayout) row(0).getChildAt(0);
		// Rows show the family name before the given name, so Bob Adams reads "Adams Bob".
		assertEquals("Adams Bob", ((TextView) first.getChildAt(0)).getText().toString());
		assertEquals("556", ((TextView) first.getChildAt(1)).getText().toString());

		assertTrue(restore(0, R.id.d_btn1).contains("data2=Bob, data3=Adams}"));
		assertNull(TestData.record(removed, adams));
		assertEquals(removed.getString(R.string.msg1), ShadowToast.getTextOfLatestToast());

		// Row 1 is still Brown, because the hidden Adams row keeps its place.
		assertTrue(restore(1, R.id.d_btn2).contains("data2=Ann, data3=Brown}"));
		long[] record = TestData.record(removed, brown);
		assertEquals(0, record[0]);
		// 86400000 ms is one day. Rounding absorbs the milliseconds between now and the save:
		// 604800000 + 40 ms gives about 7.0000005, which rounds to 7.
		assertEquals(7, Math.round((record[1] - now) / 86400000.0));
		assertEquals(removed.getString(R.string.msg), ShadowToast.getTextOfLatestToast());

		// The row's second child deletes Crane's record outright, and the live record keeps st 0.
		row(2).getChildAt(1).performClick();
		assertEquals(View.GONE, row(2).getVisibility());
		assertNull(TestData.record(removed, crane));
		assertEquals(0, TestData.record(removed, live)[0]);
	}
}
