/*
 * Stand-in for the Chartboost ads SDK, which is not to be had here. It holds the members the app
 * calls, reaches no network and shows nothing: an asked-for interstitial is only logged.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final Chartboost INSTANCE = new Chartboost();

	public static Chartboost sharedChartboost() {
		return INSTANCE;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
	}

	public void startSession() {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void showInterstitial() {
		Log.i("Chartboost", "showInterstitial: no ad in the stand-in");
	}

	/** Nothing is shown, so the back press is never consumed. */
	public boolean onBackPressed() {
		return false;
	}
}
