/*
 * Shared setup for the SDK tests. Before each test it writes one rightspot bundle, welcome, with a
 * page, a config and a nested file, starts a SyncServer on it and points the SDK at it through a
 * system property; after each test it undoes this. Subclasses call start to get an SDK that
 * reports to this fixture, and await for results that arrive later on the main looper.
 */
package com.tordenor.appreciate.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tordenor.appreciate.server.SyncServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/** A client Activity, the stand-in sync server serving "welcome" on 127.0.0.1, a listener. */
abstract class SdkFixture implements Appreciate.Listener {
	/**
	 * The server accepts syncs only with this key and answers any other key with an error.
	 */
	static final String KEY = "key-1";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	SyncServer server;
	Activity client;
	final List<Appreciate.EventId> seen = new ArrayList<Appreciate.EventId>();
	final List<String> commands = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		File welcome = tmp.newFolder("bundles", "welcome");
		Files.writeString(new File(welcome, "index.html").toPath(), "<html>welcome</html>");
		Files.writeString(new File(welcome, "config.json").toPath(), "{\"color\":\"red\"}");
		Files.createDirectory(new File(welcome, "img").toPath());
		Files.writeString(new File(welcome, "img/a.txt").toPath(), "a");
		// Port 0 lets the system choose a free port, and url reads back the real one. The server's
		// folder is bundles, so welcome is its only rightspot.
		server = new SyncServer(0, welcome.getParentFile(), KEY);
		System.setProperty(Appreciate.SYNC_URL_PROPERTY, server.url("/sync"));
		client = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void stopServer() {
		Appreciate.instance().onDestroy();
		server.stop();
		System.clearProperty(Appreciate.SYNC_URL_PROPERTY);
	}

	Appreciate start(String key, String... inappIds) {
		Appreciate sdk = new Appreciate(client, "com.example.game", key);
		sdk.addListener(this);
		sdk.setup(new String[] { "twitter" }, inappIds);
		return sdk;
	}

	/** The scheduler syncs on its own thread; listeners hear of it on the main looper. */
	void await(BooleanSupplier done) throws InterruptedException {
		// 200 tries of 50 ms, so about 10 seconds.
		await(done, 200);
	}

	/** Waits up to tries times 50 ms. */
	void await(BooleanSupplier done, int tries) throws InterruptedException {
		// Each try idles the main looper so listener calls posted there are recorded before done
		// is checked again.
		for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Override
	public void onAppreciateEvent(Appreciate.EventId event, Object eventArg) {
		seen.add(event);
	}

	@Override
	public boolean rightspotCommand(String command, String[] args) {
		commands.add(command + " " + String.join(" ", args));
		return true;
	}
}
