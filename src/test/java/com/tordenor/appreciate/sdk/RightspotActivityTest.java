/*
 * Drives RightspotActivity through the JavaScript interface its page calls, using the fixture's
 * SDK, sync server and listener. Each test starts the SDK and opens the page through debug(). It
 * then sends commands with run and checks the listener's records, the URL the SDK loads back into
 * the web view, and the activities started. The billing tests bind a Store in place of the Play
 * Store so that item lookup, buying and consuming can be checked; with nothing bound, lookup finds
 * nothing.
 */
package com.tordenor.appreciate.sdk;

import static com.tordenor.appreciate.sdk.Appreciate.EventId.EVENT_INAPP_ITEMS;
import static com.tordenor.appreciate.sdk.Appreciate.EventId.EVENT_PURCHASE_SUCCESS;
import static com.tordenor.appreciate.sdk.Appreciate.EventId.EVENT_RIGHTSPOT_ENTER;
import static com.tordenor.appreciate.sdk.Appreciate.EventId.EVENT_RIGHTSPOT_EXIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RightspotActivityTest extends SdkFixture {

	RightspotActivity page;
	WebView web;

	/** Opens the debug bundle and runs a command as its page would. */
	void open(Appreciate sdk) {
		// debug() makes the client start an activity for result, and that intent is used to set up
		// the RightspotActivity under test.
		sdk.debug();
		page = Robolectric.buildActivity(RightspotActivity.class,
				shadowOf(client).getNextStartedActivityForResult().intent).setup().get();
		// The web view is found by position, as the second child of the content view's first
		// child, so a change to the layout must be matched here.
		web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(1);
	}

	/**
	 * Calls the page's "Appreciate" interface directly, then idles the main looper so work the
	 * command posts there runs. The last URL loaded is the SDK's reply, or an earlier one if the
	 * command sent none.
	 */
	String run(String command) {
		((RightspotWebInterface) shadowOf(web).getJavascriptInterface("Appreciate"))
				.runCommand(command);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void thePagesCommandsOpenRateReachTheListenersAndClose() throws Exception {
		Appreciate sdk = start(KEY);
		open(sdk);
		String message = run("open");
		assertTrue(seen.contains(EVENT_RIGHTSPOT_ENTER));
		assertTrue(message.startsWith("javascript:AppreciateSDK_OnMessage("));
		// Keeps only the call's argument, from after the first '(' up to the closing ')'.
		JSONObject m = new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
		assertEquals("twitter", m.getJSONArray("features").getString(0));

		run("rate");
		assertEquals("market://details?id=com.example.game",
				shadowOf(page).getNextStartedActivity().getDataString());

		message = run("twitter hello world");
		// The listener joins the command and its arguments with spaces, so the recorded text
		// equals what was sent.
		assertEquals(Arrays.asList("twitter hello world"), commands);
		assertTrue(message, message.contains("\"working_features\":{\"twitter\":true}"));

		run("close");
		assertTrue(seen.contains(EVENT_RIGHTSPOT_EXIT));
		// Finishing is checked only after the main looper has run a second of delayed work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(page.isFinishing());
	}

	/**
	 * Billing service in this process: it lists one item, gem, returns an empty buy intent, and
	 * records the token it is asked to consume, answering 0 for success.
	 */
	static class Store extends IInAppBillingService.Stub {
		String consumed;

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
			Bundle b = new Bundle();
			b.putStringArrayList("DETAILS_LIST", new ArrayList<String>(Arrays.asList(
					"{\"productId\":\"gem\",\"price\":\"$2,999.99\",\"price_amount_micros\":\"2999990000\","
							+ "\"price_currency_code\":\"USD\"}")));
			return b;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String payload) {
			Bundle b = new Bundle();
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(
					RuntimeEnvironment.getApplication(), 0, new Intent(),
					PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String token) {
			consumed = token;
			return 0;
		}
	}

	@Test
	public void aBoughtItemIsReportedConsumedAndSyncedACancelIsNot() throws Exception {
		Store store = new Store();
		// Binds the billing action for the store package to store; the last test leaves this out,
		// so no service is bound there.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND")
						.setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), store);
		Appreciate sdk = start(KEY, "gem");
		await(() -> seen.contains(EVENT_INAPP_ITEMS));
		assertEquals("$2,999.99", sdk.getInappItems().get(0).price);

		open(sdk);
		run("buy gem");
		// The result below must carry this request code, 1001, to reach the purchase handling.
		assertEquals(1001, shadowOf(page).getNextStartedActivityForResult().requestCode);
		Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem\"}");
		shadowOf(page).callOnActivityResult(1001, Activity.RESULT_OK, bought);
		assertTrue(seen.contains(EVENT_PURCHASE_SUCCESS));
		assertEquals("javascript:AppreciateSDK_OnBuy(true)", shadowOf(web).getLastLoadedUrl());
		assertEquals("inapp:com.example.game:gem", store.consumed);
		// The price expected is price_amount_micros divided by a million, 2999990000 →
		// 2999.990000, not the display price with its comma. It reaches the server only on a later
		// sync, so the test waits for it.
		await(() -> server.events.toString().contains(
				"\"name\":\"success\",\"value\":\"gem\",\"price\":\"2999.990000\",\"currency\":\"USD\""));

		run("buy gem");
		// RESPONSE_CODE 1 means the user cancelled, so the page is told false.
		shadowOf(page).callOnActivityResult(1001, Activity.RESULT_CANCELED,
				new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals("javascript:AppreciateSDK_OnBuy(false)", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void withNoBillingServiceNothingIsFoundOrBought() throws Exception {
		Appreciate sdk = start(KEY, "gem");
		await(() -> seen.contains(EVENT_INAPP_ITEMS));
		assertTrue(sdk.getInappItems().isEmpty());
		open(sdk);
		run("buy gem");
		// With no service bound, buying gem starts no purchase activity.
		assertNull(shadowOf(page).getNextStartedActivityForResult());
	}
}
