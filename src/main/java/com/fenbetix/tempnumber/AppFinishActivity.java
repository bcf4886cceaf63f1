/*
 * Shows a closing screen with options to start over, exit, call the stored number, rate the app or
 * open more offers. The caller gets its answer through the activity result, as the string NEW or
 * EXIT under the key result. When the launching intent asks for it, a MoPub banner is loaded and
 * its container made visible. A Chartboost session begins in onCreate and is then driven from the
 * start, stop, back and destroy callbacks. Analytics tracking runs between onStart and onStop.
 */
package com.fenbetix.tempnumber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.google.analytics.tracking.android.EasyTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class AppFinishActivity extends Activity {

	String _mobile;
	boolean _banners = true;
	MoPubView moPubView = null;
	RelativeLayout banner;
	Context context;
	AppFinishActivity t;
	Chartboost chartboost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras with a mobile string and a banner flag; without
		// extras, b is null and the read below throws.
		Bundle b = getIntent().getExtras();
		_mobile = b.getString("mobile");
		_banners = b.getBoolean("banner");

		setContentView(R.layout.finish_options);
		context = this;
		t = this;

		if (_banners) {

			moPubView = (MoPubView) findViewById(R.id.adview);
			moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
			moPubView.loadAd();
			// The listener only logs load results, so a failed banner just leaves an empty area
			// inside rl_banner.
			moPubView.setBannerAdListener(new mpListener());

			banner = (RelativeLayout) findViewById(R.id.rl_banner);
			banner.setVisibility(View.VISIBLE);

		}

		chartboost = Chartboost.sharedChartboost();
		chartboost.onCreate(this, Details.chartboost_id,
				Details.chartboost_signature, null);
		chartboost.startSession();

	}

	public void newOnClick(View v) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", "NEW");
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	public void exitOnClick(View v) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", "EXIT");
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	public void callOnClick(View v) {
		// The number is trimmed before it goes into the tel: URI, so stray spaces around the
		// stored value do not reach the dialer.
		String number = "tel:" + _mobile.trim();
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
		startActivity(callIntent);
	}

	public void rateOnClick(View v) {
		// Starting the market URI can fail when no app on the device handles it; the error is
		// logged and the screen stays open.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.fenbetix.tempnumber"));
			startActivity(intent);
		} catch (Exception e) {
			Log.e("Error", "Error when referencing to Rate", e);
		}
	}

	protected void onDestroy() {
		// moPubView stays null when banners were not requested, so it is destroyed only if it was
		// created.
		if (moPubView != null) {
			moPubView.destroy();
		}
		super.onDestroy();
		chartboost.onDestroy(this);
	}

	public class mpListener implements MoPubView.BannerAdListener {

		public void onBannerLoaded(MoPubView banner) {
			Log.d("tempnumber_banners", "AppFinish Banner successfully loaded.");
		}

		public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
			Log.d("tempnumber_banners", "AppFinish Banner Failed. " + errorCode);
		}

		public void onBannerClicked(MoPubView banner) {
		}

		public void onBannerExpanded(MoPubView banner) {

		}

		public void onBannerCollapsed(MoPubView banner) {

		}

	}

	public void onMoreClick(View v) {
		chartboost.showInterstitial();
	}

	@Override
	public void onBackPressed() {
		// Chartboost returns true when it consumed the back press, for example by closing its own
		// interstitial; only otherwise does the activity go back.
		if (!chartboost.onBackPressed())
			super.onBackPressed();
	}

	protected void onStart() {
		super.onStart();
		chartboost.onStart(this);
		EasyTracker.getInstance(this).activityStart(this);
	}

	protected void onStop() {
		chartboost.onStop(this);
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

}
