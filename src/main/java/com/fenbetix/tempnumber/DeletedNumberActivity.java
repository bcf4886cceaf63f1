/*
 * Lists contacts that were removed from the phone but kept in the table with st=1, sorted by
 * family name, and lets the user act on each one. Tapping a row opens a dialog with three choices.
 * The first adds the contact back to the phone for good and deletes the row. The second and third
 * add it back and reset the row to live with an expiry seven days or one month from now. The
 * delete icon removes the row only. Chartboost and analytics follow the activity's lifecycle
 * callbacks.
 */
package com.fenbetix.tempnumber;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

public class DeletedNumberActivity extends Activity implements OnClickListener {

	SQLiteDatabase rdb;
	SQLiteDatabase wdb;
	
	LinearLayout rl;  
	RelativeLayout rl1; 
	Context context;
	
	Calendar cl;
	Dialog d;
	Chartboost chartboost;
	
	DeletedNumberActivity t;
	
	/**
	 * updated_id and rl1 are set by rowClick. The dialog buttons in onClick act on that chosen row.
	 */
	int updated_id;
	/**
	 * Holds the chosen dialog button, 1, 2 or 3, taken from the button's tag; addContact reads it
	 * to pick the toast text.
	 */
	int ch;
	 
	/**
	 * The tag on the tapped box is the row's _id as text. Its parent is the outer wrapper that
	 * also holds the delete icon, so hiding rl1 later hides the whole entry. The dialog buttons
	 * report to this activity's onClick through t.
	 */
	OnClickListener rowClick = new OnClickListener() { 
		public void onClick(View v) {
			  updated_id = Integer.parseInt(v.getTag().toString());
			  rl1 = (RelativeLayout)v.getParent();
   
			  d = new Dialog(context,R.style.DialogSlideAnim);
			  d.setTitle(R.string.menu_title);
			  d.setContentView(R.layout.options);
			  d.findViewById(R.id.d_btn1).setOnClickListener(t);
			  d.findViewById(R.id.d_btn2).setOnClickListener(t);
			  d.findViewById(R.id.d_btn3).setOnClickListener(t);
			  d.show();
		}
	};
	

	OnClickListener deleteClick = new OnClickListener() {
		public void onClick(View v) {
			// The icon's tag holds the same _id as its row; after the delete, the wrapper is
			// hidden instead of the list being rebuilt.
			int i = Integer.parseInt(v.getTag().toString());
			del(i);
			((RelativeLayout)v.getParent()).setVisibility(View.GONE);
		}
	};
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deleted_number);
		
		cl = Calendar.getInstance();
		rl =(LinearLayout)findViewById(R.id.del_list);
		context = this;
		t = this;
		chartboost = Chartboost.sharedChartboost();
		chartboost.onCreate(this, Details.chartboost_id,
				Details.chartboost_signature, null);
		chartboost.startSession();
		
		add();
	}
	
	public void onMoreClick(View v) {
		chartboost.showInterstitial();
	}

	@Override
	public void onBackPressed() {
		if (!chartboost.onBackPressed())
			super.onBackPressed();
	}
	
	protected void onStart() {
		super.onStart();
		chartboost.onStart(this);
		EasyTracker.getInstance(this).activityStart(this);
	}

	protected void onStop() {
		super.onStop();
		chartboost.onStop(this);
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	void add() {
		rdb = new DataProvider(this).getReadableDatabase();
		// Result columns are 0 name, 1 family, 2 cell, 3 _id. The list shows the cell number, not
		// the phone column.
		Cursor cr = rdb.query(DataProvider.tab, new String[] {
				DataProvider.name, DataProvider.family, DataProvider.cell,
				DataProvider.id }, DataProvider.sta + "=1", null, null, null,
				DataProvider.family+" ASC ");

		if (cr.moveToFirst()) {
			do {

				// With a family name the label reads "family name"; with an empty or null family
				// it shows only the name.
				if (!TextUtils.isEmpty(cr.getString(1))) {
					AddData(cr.getString(1) + " " + cr.getString(0),
							cr.getString(2), cr.getInt(3));
				} else {
					AddData(cr.getString(0), cr.getString(2), cr.getInt(3));
				}
 
			} while (cr.moveToNext());
		}
		cr.close();
		rdb.close();
	}

	void AddData(String name, String ph, int id) {

		// This local rl1 shadows the field. The wrapper gets a 70 px tall box, with the name at
		// the top and the number at the bottom, and a 51x51 delete icon on the right.
		RelativeLayout rl1 = new RelativeLayout(this);  
		rl1.setPadding(10, 3, 10, 3);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 70);

		RelativeLayout rl2 = new RelativeLayout(this);
		rl2.setLayoutParams(lp);
		rl2.setBackgroundResource(R.drawable.box_bg);
		rl2.setTag(id + "");
		rl2.setOnClickListener(rowClick);

		TextView tv1 = new TextView(this);
		LayoutParams lp1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv1.setText(name);
		lp1.leftMargin = 10;
		lp1.topMargin = 5;
		tv1.setTextSize(18);
		tv1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		tv1.setTextColor(Color.BLACK);
		

		tv1.setLayoutParams(lp1);
		rl2.addView(tv1);

		TextView tv2 = new TextView(this);
		LayoutParams lp2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv2.setText(ph);
		lp2.leftMargin = 10;
		lp2.bottomMargin = 5;
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		tv2.setTextSize(15);
		tv2.setLayoutParams(lp2);
		tv2.setTextColor(Color.BLACK);
		
		rl2.addView(tv2);

		rl1.addView(rl2);

		ImageView iv2 = new ImageView(this);
		LayoutParams lp4 = new LayoutParams(51, 51);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		lp4.setMargins(0, 10, 3, 0);
		iv2.setBackgroundResource(R.drawable.del_icon);
		
		iv2.setLayoutParams(lp4);
		iv2.setTag(id+"");
		iv2.setOnClickListener(deleteClick);
		rl1.addView(iv2);
		rl.addView(rl1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	void del(int id) {
		wdb = new DataProvider(this).getWritableDatabase();
		wdb.delete(DataProvider.tab, "_id=" + id, null);
		wdb.close();
	}
	
	@Override
	public void onClick(View v) {
		// The calendar is reset to the present before any offset is added, so choice 2 expires
		// seven days from now and choice 3 one month from now, not counted from an earlier value.
		cl = Calendar.getInstance();
		d.cancel();
		ch = Integer.parseInt(v.getTag().toString());
		
		if(ch == 1){
			// addContact runs before del because it reads the row by updated_id; once the row is
			// deleted there would be nothing left to restore.
			addContact();
			del(updated_id);
			rl1.setVisibility(View.GONE);
		}
		else if(ch == 2){
			cl.add(Calendar.DATE,7);
			update();
		}
		else if(ch ==3){
			cl.add(Calendar.MONTH,1);
			update();
		}
		
	}
	
	void update(){
		wdb = new DataProvider(this).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DataProvider.exp, cl.getTimeInMillis());
		// Setting st back to 0 makes the row live again, so ContactService will remove the contact
		// once the new expiry passes.
		cv.put(DataProvider.sta, 0);
		wdb.update(DataProvider.tab, cv, "_id="+updated_id, null);
		rl1.setVisibility(View.GONE);
		wdb.close();
		addContact();
	}
	
	void addContact(){
		rdb = new DataProvider(this).getReadableDatabase();
		
		Cursor cr = rdb.query(DataProvider.tab,
				new String[] { DataProvider.name, DataProvider.family,
						DataProvider.phone, DataProvider.cell,
						DataProvider.email, DataProvider.fax,
						DataProvider.comp, DataProvider.street, DataProvider.city, 
						DataProvider.state, DataProvider.zip, DataProvider.title }, DataProvider.id + "="
						+ updated_id, null, null, null, null);

		if (cr.moveToFirst()) {
			// The twelve columns are passed in the order they were queried, which must match the
			// parameter order of the ContactStore constructor.
			ContactStore cs = new ContactStore(this, cr.getString(0),
					cr.getString(1), cr.getString(2), cr.getString(3),
					cr.getString(4), cr.getString(5), cr.getString(6), cr.getString(7),cr.getString(8),cr.getString(9),cr.getString(10),cr.getString(11));
			boolean status = cs.startProcess();
			
			if (status) {
				Toast t;
				
				// Choice 1, the permanent restore, shows msg1; the timed restores show msg.
				if(ch ==1)
				 t = Toast.makeText(this, R.string.msg1, Toast.LENGTH_LONG);
				else{
					 t = Toast.makeText(this, R.string.msg, Toast.LENGTH_LONG);
				}
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
					
				
				
			} 
			cs.closeDB();
		}
		cr.close();
		rdb.close();
	}

}
