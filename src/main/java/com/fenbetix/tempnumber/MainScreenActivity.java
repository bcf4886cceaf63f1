/*
 * Collects a contact on the form and checks that the name and the mobile are not blank after
 * trimming. It then hands the trimmed values to ContactStore. The record is saved and
 * AppFinishActivity is started for a result only when the phone contact was added, and the expiry
 * comes from the spinner. onActivityResult then either clears the form or closes it. The static
 * Details.status flag decides whether an ad banner is loaded.
 */
package com.fenbetix.tempnumber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.mopub.mobileads.MoPubView;

import java.util.Calendar;

/**
 * The form for a new temporary contact. Done adds it to the phone, saves its record and opens
 * AppFinishActivity, whose "result" extra is "NEW" (clear the form) or "EXIT".
 */
public class MainScreenActivity extends Activity {

	/**
	 * Request code that onActivityResult requires before it reads the finish screen's answer.
	 */
	static final int FINISH_REQUEST = 1;

	EditText name, family, mobile, phone, email, fax, comp, title, street, city, state, zip;
	Spinner exp;
	RelativeLayout banner;
	MoPubView moPubView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		name = (EditText) findViewById(R.id.edit_name);
		family = (EditText) findViewById(R.id.edit_family);
		mobile = (EditText) findViewById(R.id.edit_mobile);
		phone = (EditText) findViewById(R.id.edit_phone);
		email = (EditText) findViewById(R.id.edit_email);
		fax = (EditText) findViewById(R.id.edit_fax);
		comp = (EditText) findViewById(R.id.edit_comp);
		title = (EditText) findViewById(R.id.edit_title);
		street = (EditText) findViewById(R.id.edit_street);
		city = (EditText) findViewById(R.id.edit_city);
		state = (EditText) findViewById(R.id.edit_state);
		zip = (EditText) findViewById(R.id.edit_zip);
		exp = (Spinner) findViewById(R.id.spinner_exp);
		banner = (RelativeLayout) findViewById(R.id.rl_banner);

		// When Details.status is false, the MoPub view loads an ad and the banner panel is made
		// visible. Otherwise moPubView stays null, which onDestroy checks for.
		if (!Details.status) {
			moPubView = (MoPubView) findViewById(R.id.adview);
			moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
			moPubView.loadAd();
			banner.setVisibility(View.VISIBLE);
		}
	}

	/** The panel ResizeScrollView hides while the form is squeezed. */
	public View getBanner() {
		return banner;
	}

	public void editOnClick(View v) {
		startActivity(new Intent(this, DeletedNumberActivity.class));
	}

	public void doneOnClick(View v) {
		if (text(name).length() == 0) {
			error(R.string.error_name1);
			return;
		}
		if (text(mobile).length() == 0) {
			error(R.string.error_mobile);
			return;
		}
		ContactStore cs = new ContactStore(this, text(name), text(family), text(phone),
				text(mobile), text(email), text(fax), text(comp), text(street), text(city),
				text(state), text(zip), text(title));
		if (cs.startProcess()) {
			// R.array.choice: 1 day, 1 week, 1 month.
			Calendar c = Calendar.getInstance();
			// Position 0 adds 1 day, position 1 adds 7 days, and any other position adds one
			// calendar month. Calendar clamps the day, so a month after January 31 lands on the
			// last day of February.
			if (exp.getSelectedItemPosition() == 0)
				c.add(Calendar.DATE, 1);
			else if (exp.getSelectedItemPosition() == 1)
				c.add(Calendar.DATE, 7);
			else
				c.add(Calendar.MONTH, 1);
			cs.save(c.getTimeInMillis());

			Intent i = new Intent(this, AppFinishActivity.class);
			i.putExtra("mobile", text(mobile));
			i.putExtra("banner", !Details.status);
			startActivityForResult(i, FINISH_REQUEST);
		}
		// Runs on both branches, so the database opened by the constructor is closed whether the
		// batch applied or failed.
		cs.closeDB();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result, or a result for another request code, leaves the form as it is.
		if (requestCode != FINISH_REQUEST || resultCode != RESULT_OK)
			return;
		if ("NEW".equals(data.getStringExtra("result"))) {
			for (EditText e : new EditText[] { name, family, mobile, phone, email, fax, comp,
					title, street, city, state, zip })
				e.setText("");
			exp.setSelection(0);
		} else if ("EXIT".equals(data.getStringExtra("result"))) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (moPubView != null) {
			moPubView.destroy();
		}
		super.onDestroy();
	}

	String text(EditText e) {
		// Trimming makes a field holding only spaces count as empty in the checks. It also keeps
		// surrounding spaces out of the stored values.
		return e.getText().toString().trim();
	}

	void error(int msg) {
		ShowDailog.Show(this, getString(R.string.error), getString(msg),
				getString(android.R.string.ok));
	}
}
