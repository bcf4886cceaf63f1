/*
 * Runs the Appreciate SDK against SdkFixture's test server. It checks what a sync sends, when the
 * key counts as valid, which event ids are seen, and how rightspot bundles are served. start
 * returns an SDK for a key, and seen collects event ids in order. server.events holds the JSON
 * events the server accepted, and await blocks until a condition holds. The sync runs off the test
 * thread, so most tests wait for EVENT_SYNC_EXIT before asserting.
 */
package com.tordenor.appreciate.sdk;

import static com.tordenor.appreciate.sdk.Appreciate.EventId.EVENT_PRELOADED_RIGHTSPOTS;
import static com.tordenor.appreciate.sdk.Appreciate.EventId.EVENT_SYNC_ENTER;
import static com.tordenor.appreciate.sdk.Appreciate.EventId.EVENT_SYNC_EXIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppreciateTest extends SdkFixture {

	@Test
	public void setupAndTheEventCallsReachTheServerInOneSync() throws Exception {
		Appreciate sdk = start(KEY);
		sdk.onStart();
		sdk.recordEvent("found", "vase");
		sdk.counterUpdateEvent("coins", 2);
		sdk.counterSetEvent("level", 3);
		sdk.durationStartEvent("round");
		sdk.durationEndEvent("round");
		sdk.developerEvent();
		sdk.onStop();
		await(() -> seen.contains(EVENT_SYNC_EXIT));

		List<String> got = new ArrayList<String>();
		for (JSONObject e : server.events)
			got.add(e.optString("type") + " " + e.optString("name") + " " + e.optString("value"));
		assertEquals(Arrays.asList("state run ", "state active true", "record found vase",
				"varupdate coins 2", "varset level 3", "timer round start", "timer round stop",
				"developer  ", "state active false"), got);
		// The first event also carries the features list.
		assertEquals("[\"twitter\"]", server.events.get(0).getJSONArray("features").toString());
	}

	@Test
	public void aSyncWithTheRightKeyValidatesItAndClearsTheQueue() throws Exception {
		Appreciate sdk = start(KEY);
		await(() -> seen.contains(EVENT_SYNC_EXIT));
		assertTrue(sdk.isKeyValid());
		// With a valid key, the preload event falls between enter and exit.
		assertEquals(Arrays.asList(EVENT_SYNC_ENTER, EVENT_PRELOADED_RIGHTSPOTS, EVENT_SYNC_EXIT), seen);
		// A new Events over the same context reads the stored queue, which the accepted sync
		// emptied.
		assertEquals(0, new Events(client).getArray().length());
	}

	@Test
	public void anEventQueuedWhileASyncIsInFlightIsKeptForTheNextSync() throws Exception {
		Appreciate sdk;
		// The server takes the events under the list's lock, so it cannot answer until it is freed.
		synchronized (server.events) {
			sdk = start(KEY);
			await(() -> seen.contains(EVENT_SYNC_ENTER));
			// This event is recorded after the sync took its events, so the server gets only one
			// event and this one stays queued.
			sdk.recordEvent("late", "one");
		}
		await(() -> seen.contains(EVENT_SYNC_EXIT));
		assertEquals(1, server.events.size());
		assertEquals("late", new Events(client).getArray().getJSONObject(0).getString("name"));
	}

	@Test
	public void aStalledServerEndsTheSyncAfterATimeout() throws Exception {
		// With a backlog of 1 on loopback, the connection is queued but never accepted or
		// answered, so only the SDK's own timeout can end the sync.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty(Appreciate.SYNC_URL_PROPERTY,
					"http://127.0.0.1:" + stalled.getLocalPort() + "/sync");
			Appreciate sdk = start(KEY);
			await(() -> seen.contains(EVENT_SYNC_EXIT), 900);
			// Only enter and exit are seen, with no preload, and the key is not marked valid.
			assertEquals(Arrays.asList(EVENT_SYNC_ENTER, EVENT_SYNC_EXIT), seen);
			assertFalse(sdk.isKeyValid());
		}
	}

	@Test
	public void aWrongKeyGetsTheServersErrorAndStaysInvalid() throws Exception {
		Appreciate sdk = start("other key");
		await(() -> seen.contains(EVENT_SYNC_EXIT));
		assertFalse(sdk.isKeyValid());
		assertEquals(Arrays.asList(EVENT_SYNC_ENTER, EVENT_SYNC_EXIT), seen);
		// The server rejected the key, so no events were accepted.
		assertTrue(server.events.isEmpty());
	}

	@Test
	public void aServedRightspotIsDownloadedAndOpensOnceReady() throws Exception {
		Appreciate sdk = start(KEY);
		// No bundle has been downloaded yet, so the rightspot cannot open.
		assertFalse(sdk.startRightspot("welcome"));
		await(() -> seen.contains(EVENT_PRELOADED_RIGHTSPOTS));

		assertTrue(sdk.startRightspot("welcome"));
		Intent shown = shadowOf(client).getNextStartedActivity();
		String url = shown.getStringExtra(RightspotActivity.RIGHTSPOT_URL);
		// The bundle was extracted under the cache directory and is opened from its index.html.
		assertTrue(url, url.startsWith("file://" + client.getCacheDir()) && url.endsWith("/index.html"));
		assertEquals("{\"color\":\"red\"}", shown.getStringExtra(RightspotActivity.RIGHTSPOT_CONFIG));
		File index = new File(url.substring("file://".length()));
		assertEquals("<html>welcome</html>", Files.readString(index.toPath()));
		// Nested paths in the bundle, such as img/a.txt, are kept.
		assertEquals("a", Files.readString(new File(index.getParentFile(), "img/a.txt").toPath()));

		assertFalse(sdk.startRightspot("unknown"));
		// START_ALWAYS opens the failsafe bundle for a name the server did not serve.
		assertTrue(sdk.startRightspot("unknown", Appreciate.START_ALWAYS));
		assertTrue(shadowOf(client).getNextStartedActivity()
				.getStringExtra(RightspotActivity.RIGHTSPOT_URL).endsWith("/failsafe/index.html"));
		// debug() starts the rightspot activity under the name "debug".
		sdk.debug();
		assertEquals("debug", shadowOf(client).getNextStartedActivity()
				.getStringExtra(RightspotActivity.RIGHTSPOT_NAME));

		// A second run asks with If-Modified-Since, gets 304 and keeps the extracted files.
		Files.writeString(index.toPath(), "kept");
		seen.clear();
		// The first instance is destroyed before another starts, and its extracted files stay on
		// disk.
		sdk.onDestroy();
		Appreciate again = start(KEY);
		await(() -> seen.contains(EVENT_PRELOADED_RIGHTSPOTS));
		assertTrue(again.startRightspot("welcome"));
		assertEquals("kept", Files.readString(index.toPath()));
	}
}
