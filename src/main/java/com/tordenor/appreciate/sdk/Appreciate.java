package com.tordenor.appreciate.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Appreciate {

	// Constants.

	// Arguments for the start functions
	public static final int START_IF_READY = 0;
	public static final int START_ALWAYS   = 1;

	// Paths, URLs, etc.
	private final static String SYNC_URL = "https://api.sdk-service.example/sync.php";
	public final static String SYNC_URL_PROPERTY = "com.tordenor.appreciate.sdk.SYNC_URL";
	private final static String TAG = "com.tordenor.appreciate.sdk";

	// Events sent to listeners.
	public enum EventId {
		EVENT_RIGHTSPOT_ENTER,
		EVENT_RIGHTSPOT_EXIT,
		EVENT_PURCHASE_SUCCESS,
		EVENT_PRELOADED_RIGHTSPOTS,
		EVENT_INAPP_ITEMS,
		EVENT_SYNC_ENTER,
		EVENT_SYNC_EXIT
	};

	// SDK version numbers.
	private static final int SDK_VERSION_MAJOR = 1;
	private static final int SDK_VERSION_MINOR = 2;

	private static final int BUFFER_SIZE = 16384;
	private static final int MILLION = 1000000;

	// Private member variables

	private static Appreciate TheInstance  = null;
	private boolean mValidKey;

	private final Set<String>   mRightspotNames;
	private Map<String, Bundle> mPreloadedRightspots;
	private Map<String, Bundle> mReadyRightspots;          // preloaded & ready
	private final ScheduledExecutorService mScheduleService;  // for syncing event queue

	private final Handler 		 mHandler;			   // For posting listener notifications
	private final String          mAppId;
	private final String          mAppKey;
	private final String          mUserId;  		       // Derived from various fields
	private final Context         mContext;
	private final List<Listener>  mListeners;
	private final Events 		  mEvents;
	private InApps 				  mInapps;
	private List<InApps.Item>     mItems;
	private int                   mSyncInterval;
	private List<String>          mFeatures;
	private static boolean        Quiet = true;



	public interface Listener {
		void onAppreciateEvent(EventId event, Object eventArg);
		/**
		 * Intercept rightspot custom commands.
		 *
		 * @param command the command name
		 * @param args the arguments for the command
		 * @return true if this command was intercepted and processed
		 */
		boolean rightspotCommand(String command, String[] args);
	}

	// Return the instance if it's been initialized
	public static Appreciate instance() {
		return TheInstance;
	}

	public Appreciate(Context ctx, String appId, String appKey) {

		mContext 			 = ctx;
		mScheduleService 	 = Executors.newScheduledThreadPool(1);
		mEvents          	 = new Events(ctx);
		mReadyRightspots     = new HashMap<String, Bundle>();
		mPreloadedRightspots = new HashMap<String, Bundle>();
		mRightspotNames      = new HashSet<String>();
		mAppId				 = appId;
		mAppKey             = appKey;
		// This must follow the mContext assignment, since the account lookup uses the context.
		mUserId          	 = getUserId();
		mListeners       	 = new ArrayList<Listener>();
		mSyncInterval    	 = SYNC_INITIAL_DELAY_IN_SECONDS;
		mHandler = new Handler();
		mFeatures = new ArrayList<String>();
		mValidKey = false;

		// The latest constructed instance replaces any earlier one.
		TheInstance = this;
	}

	// Additional initialization.
	public void setup(String[] features, String[] inappIds) {

		// mFeatures must be set before newRunEvent, which sends it. The run event is queued before
		// the first sync is scheduled, so it goes out with that sync.
		mFeatures = Arrays.asList(features);
		newRunEvent();
		scheduleSync();
		setupInapps(new ArrayList<String>(Arrays.asList(inappIds)));
	}

	// Returns the major version number of this SDK
	public int getMajorVersion() {
		return SDK_VERSION_MAJOR;
	}

	// Returns the minor version number of this SDK
	public int getMinorVersion() {
		return SDK_VERSION_MINOR;
	}

	// Returns a string describing the SDK version
	public String getVersionString() {
		return new StringBuilder().append(Integer.toString(SDK_VERSION_MAJOR))
				.append(".").append(Integer.toString(SDK_VERSION_MINOR))
				.toString();
	}

	// Returns the feature list
	public List<String> getFeatures() {
		return mFeatures;
	}

	// Returns true unless the name is null.  As a side effect,
	// adds the rightspot to the set of "found" rightspots, which is
	// sent to the cloud in the rightspot candidate event.
	public boolean isRightspot( String name ) {
		boolean ok;
		if (name == null) {
			whine(Log.WARN, "Null rightspot name.");
			ok = false;
		} else {
			// The candidate event is queued only once per name for the life of this instance.
			if (!mRightspotNames.contains(name)) {
				mRightspotNames.add(name);
				rightspotCandidateEvent(name);
			}
			ok = true;
		}
		return ok;
	}

	// Start the unnamed rightspot if it is preloaded and ready to show.
	public boolean startRightspot() {
		return startRightspot("", Appreciate.START_IF_READY);
	}

	// Start the given rightspot if it is preloaded and ready to show.
	public boolean startRightspot(String name) {
		return startRightspot(name, Appreciate.START_IF_READY);
	}

	// Start the given rightspot.  The argument affects what bundle
	// is shown.  If START_IF_READY, only the "ready" rightspot
	// bundle is used.  If START_ALWAYS, we prefer the "preloaded"
	// rightspot bundle, and if that doesn't exist, we use the
	// fail-safe bundle, which ships with the SDK.
	public boolean startRightspot(String name, int mode) {
		boolean ok = false;
		if (isRightspot(name)) {
			Bundle b;
			switch (mode) {
				// A preloaded bundle is used even if it is not yet ready. Without one, the
				// failsafe bundle is extracted and shown with an empty config. An extraction error
				// leaves nothing to show, and the method returns false.
				case START_ALWAYS:
					b = mPreloadedRightspots.get(name);
					if (b == null) {
						try {
							String url = extractFailsafeBundle();
							b = new Bundle(url, "");
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
					break;
				// Any mode other than START_ALWAYS behaves as START_IF_READY.
				default:
					b = mReadyRightspots.get(name);
					break;
			}
			if (b != null) {
				showBundle(name, b.url, b.config);
				ok = true;
			}
		}
		return ok;
	}

	// Call from the client's onStart
	public void onStart() {
		activeEvent();
	}

	// Call from the client's onStop
	public void onStop() {
		inactiveEvent();
	}

	// Call from the client's onDestroy
	public void onDestroy() {
		mScheduleService.shutdownNow();
		mInapps.unbind();
	}

	// Add / remove listeners for Appreciate events
	public void addListener(Listener x) {
		mListeners.add(x);
	}

	public void removeListener(Listener x) {
		mListeners.remove(x);
	}
	// Display the debug bundle
	public void debug() {
		developerEvent();
		try {
			String url = extractDebugBundle();
			showBundle("debug", url, "");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	// Display the given bundle.
	private void showBundle(String name, String url, String config) {
		if (name == null || url == null || config == null) {
			whine(Log.WARN, ("showBundle with a null argument: "
					+ name + ", " + url + ", " + config));
		} else {
			Intent i = new Intent(mContext, RightspotActivity.class);
			i.putExtra("com.tordenor.appreciate.sdk.RightspotActivity.RIGHTSPOT_NAME", name);
			i.putExtra("com.tordenor.appreciate.sdk.RightspotActivity.RIGHTSPOT_URL", url);
			i.putExtra("com.tordenor.appreciate.sdk.RightspotActivity.RIGHTSPOT_CONFIG", config);
			mContext.startActivity(i);
		}
	}

	public static void setQuiet(boolean x) {
		Quiet = x;
	}

	// For logging, defined publicly, for this class and others.
	public static void whine(int level, String message) {
		if (!Quiet) {
			// Only WARN maps to a warning, and every other level is logged as info. Nothing is
			// logged while Quiet is true, which is the default.
			switch (level) {
				case Log.WARN:
					Log.w(TAG, message);
					break;
				default:
					Log.i(TAG, message);
					break;
			}
		}
	}

	// Default to INFO level
	public static void whine(String message) {
		whine(Log.INFO, message);
	}

	private static final int SYNC_INITIAL_DELAY_IN_SECONDS = 1;
	private static final int SYNC_FAILED_DELAY_IN_SECONDS = 30;
	private static final int SYNC_STOP = -1;
	private static final int TIMEOUT_IN_MILLISECONDS = 30000;

	// Extract the debug bundle shipped with the SDK to a location
	// where a webview can read it, and return the file URL of its
	// html entry point (index or default).
	private String extractDebugBundle() throws IOException {
		return extractLocalBundle("debug", DebugBundleData.Zip[0]);
	}

	// Extract the failsafe bundle shipped with the SDK to a location
	// where a webview can read it, and return the file URL of its
	// html entry point (index or default).
	private String extractFailsafeBundle() throws IOException {
		return extractLocalBundle("failsafe", FailsafeBundleData.Zip[0]);
	}

	public boolean isKeyValid() {
		return mValidKey;
	}

	// Extract local bundle to somewhere where a webview can find it.
	private String extractLocalBundle(String name, byte[] zip) throws IOException {
		// Extraction happens on every call and overwrites files from earlier runs.
		String dir = getZipDirectory(name);        // /cache/.../<name>/
		File f = new File(dir);
		f.mkdirs();                               // make sure path exists
		InputStream ins = new ByteArrayInputStream(zip);
		extractZipAux(ins, dir);
		String filename = scanIndexHtml(dir);
		if (filename == null) {
			// A missing entry point is reported as an unchecked RuntimeException, not an
			// IOException.
			throw new RuntimeException("No " + name + " bundle index html?");
		}
		return "file://" + dir + File.separatorChar + filename;
	}

	// Event helpers
	private void activeEvent() {
		mEvents
				.make("state")
				.put("name", "active")
				.put("value", "true")
				.queue();
	}

	private void inactiveEvent() {
		mEvents
				.make("state")
				.put("name", "active")
				.put("value", "false")
				.queue();
	}

	private void validInappsEvent(List<InApps.Item> items) {
		JSONArray array = new JSONArray();
		for (InApps.Item item : items) {
			JSONObject valid = new JSONObject();
			try {
				valid.put("id", item.sku);
				valid.put("price", item.price);
				array.put(valid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mEvents
				.make("state")
				.put("name", "in_apps")
				.put("values", array)
				.queue();
	}


	private void purchaseSuccessEvent(String productID, String price, String currency) {
		mEvents
				.make("purchase")
				.put("name", "success")
				.put("value", productID)
				.putIfNotNull("price", price)
				.putIfNotNull("currency", currency)
				.queue();
	}

	// Tracking user IAP purchases in the client
	protected void purchaseEvent(String result, String productID) {
		mEvents
				.make("purchase")
				.put("name", result)
				.put("value", productID)
				.queue();
	}

	private void newRunEvent() {
		mEvents
				.make("state")
				.put("name", "run")
				.put("device_type", Build.DEVICE)
				.put("device_name", getDeviceName())
				.put("locale", Locale.getDefault().toString())
				.put("os_version", System.getProperty("os.version"))
				.put("preferred_language", Locale.getDefault().getDisplayLanguage())
				.put("bundle_version", getBundleVersion())
				.put("sdk_version", getVersionString())
				.putArray("features", mFeatures)
				.queue();
	}

	protected void rightspotEvent(String value) {
		mEvents
				.make("state")
				.put("name", "rightspot")
				.put("value", value)
				.queue();
	}

	private void rightspotCandidateEvent(String value) {
		mEvents
				.make("candidate")
				.put("name", value)
				.queue();
	}

	// Tracking user achievements in the client
	public void counterUpdateEvent(String name, double value) {
		mEvents
				.make("varupdate")
				.put("name", name)
				.put("value", value)
				.queue();
	}

	// Tracking user achievements in the client
	public void counterSetEvent(String name, double value) {
		mEvents
				.make("varset")
				.put("name", name)
				.put("value", value)
				.queue();
	}

	public void durationStartEvent(String timerId) {
		mEvents
				.make("timer")
				.put("name", timerId)
				.put("value", "start")
				.queue();
	}

	public void durationEndEvent(String timerId) {
		mEvents
				.make("timer")
				.put("name", timerId)
				.put("value", "stop")
				.queue();
	}

	// Tracking client-specific events, e.g. user 'discovered china shop'
	// or 'bought lovely porcelain vase', etc.
	public void recordEvent(String name, String value) {
		mEvents
				.make("record")
				.put("name", name)
				.put("value", value)
				.queue();
	}

	public void developerEvent() {
		mEvents
				.make("developer")
				.queue();
	}

	// Cloud syncing code

	//  Submit data for this app in an immediately-scheduled sync with the server.
	private void syncNow() {
		// An interval of 0 runs the sync at once, even if the chain had been stopped.
		mSyncInterval = 0;
		scheduleSync();
	}

	// Schedule a sync to cloud
	private void scheduleSync() {
		// Each run schedules the next one on the single scheduler thread. A failed sync waits 30
		// seconds, and SYNC_STOP ends the chain. Otherwise the interval stays at whatever the last
		// response or failure set.
		if (mSyncInterval != SYNC_STOP) {
			mScheduleService.schedule(new Runnable() {
						@Override
						public void run() {

							try {
								sync();
							} catch (Exception e) {
								e.printStackTrace();
								mSyncInterval = SYNC_FAILED_DELAY_IN_SECONDS;
							}
							scheduleSync();
						}
					}
					, mSyncInterval, TimeUnit.SECONDS);
		}
	}


	// Sync with the server, and let listeners know it happened.
	private void sync() throws Exception {

		JSONArray array = mEvents.getArray();
		// With nothing queued, no request is made and no listener is notified. mSyncInterval is
		// left as is, so the next sync is scheduled at the same interval.
		if (array.length() == 0) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyListeners(EventId.EVENT_SYNC_ENTER, null);
			}
		});

		// Timeouts keep network problems from holding the scheduler's single thread forever.

		try {

			// Bytes
			byte[] bb = getSyncRequest(array);

			// HTTP stuffs. The system property, read at each sync, points it at another server.
			URL url = new URL(System.getProperty(SYNC_URL_PROPERTY, SYNC_URL));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				conn.setConnectTimeout(TIMEOUT_IN_MILLISECONDS);
				conn.setReadTimeout(TIMEOUT_IN_MILLISECONDS);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Length", Integer.toString(bb.length));
				conn.setUseCaches(false);

				// Send the request bytes
				OutputStream out = conn.getOutputStream();
				out.write(bb);
				out.close();

				// Look for acknowledgement of sorts
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new RuntimeException("Bad response code from server");
				}

				// The events sent are cleared as soon as the server answers 200, before the body is
				// parsed. An error or malformed response therefore does not cause the same events
				// to be sent again. Events queued since the request was built stay for the next sync.
				mEvents.clear(array.length());

				String answer = slurp(conn.getInputStream());
				JSONObject jobj = new JSONObject(answer);
				handleSyncResponse(jobj);
			} finally {
				conn.disconnect();
			}
		} finally {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyListeners(EventId.EVENT_SYNC_EXIT, null);
				}
			});
		}
	}

	private void handleSyncResponse(JSONObject jobj) throws Exception {
		// getString throws if "result" is missing, and the scheduler treats that as a failed sync.
		String result = jobj.getString("result");
		if (!result.equals("ok")) {
			String detail = jobj.optString("detail", "no details available");
			throw new RuntimeException("Server returned error: " + detail);
		}

		// app is good - if not valid it would have returned an exception
		mValidKey = true;

		final Map<String, Bundle> preloadedRightspots = new HashMap<String, Bundle>();
		// With no "preload" array, the previous bundles are carried over unchanged. Entries in
		// "ready" are then added too, so a rightspot listed only as ready is still preloaded.
		// Names already present are skipped, so the first occurrence wins.
		if (jobj.isNull("preload")) {
			preloadedRightspots.putAll(mPreloadedRightspots);
		} else {
			JSONArray preload = jobj.getJSONArray("preload");
			setPreloadRightspots(preloadedRightspots, preload);
		}
		if (!jobj.isNull("ready")) {
			JSONArray ready = jobj.getJSONArray("ready");
			setPreloadRightspots(preloadedRightspots, ready);
		}

		// Only names present in the preloaded map can become ready; any others are logged and
		// dropped.
		final Map<String, Bundle> readyRightspots = new HashMap<String, Bundle>();
		if (!jobj.isNull("ready")) {
			JSONArray ready = jobj.getJSONArray("ready");
			setReadyRightspots(preloadedRightspots, readyRightspots, ready);
		}

		// A missing interval stops the sync chain after this run. Only syncNow starts it again.
		if (!jobj.isNull("interval")) {
			mSyncInterval = jobj.getInt("interval");
		} else {
			mSyncInterval = SYNC_STOP;
		}
		// The new maps are built on the scheduler thread and swapped in on the handler's thread,
		// together with the notification. Readers on that thread therefore see both maps change at
		// once.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPreloadedRightspots = preloadedRightspots;
				mReadyRightspots = readyRightspots;
				Set<String> keys = mPreloadedRightspots.keySet();
				String[] names = new String[keys.size()];
				notifyListeners(EventId.EVENT_PRELOADED_RIGHTSPOTS, keys.toArray(names));

			}
		});
	}

	private void setPreloadRightspots(Map<String, Bundle> preloadedRightspots, JSONArray preload) {
		// Each entry is handled in its own try, so a malformed entry or a failed download skips
		// only that rightspot.
		for (int i = 0; i < preload.length(); ++i) {
			try {
				JSONObject thing = preload.getJSONObject(i);
				String name = thing.getString("name");
				if (!preloadedRightspots.containsKey(name)) {
					String configString;
					{
						JSONObject config = thing.optJSONObject("config");
						configString = (config == null) ? "" : config.toString();
					}

					String url = thing.getString("url");
					// A zip URL is downloaded and replaced by the file URL of its extracted entry
					// point. Any other URL is kept as given.
					if (url.endsWith(".zip")) {
						url = handleZip(preloadedRightspots, name, url);
						if (url == null) {
							// Failure already reported
							continue;
						}
					}
					Bundle b = new Bundle(url, configString);
					preloadedRightspots.put(name, b);
					whine("Rightspot preloaded: " + name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setReadyRightspots(Map<String, Bundle> preloadedRightspots, Map<String, Bundle> readyRightspots, JSONArray ready) {
		for (int i = 0; i < ready.length(); ++i) {
			try {
				JSONObject thing = ready.getJSONObject(i);
				String name = thing.getString("name");
				if (preloadedRightspots.containsKey(name)) {
					readyRightspots.put(name, preloadedRightspots.get(name));
					whine("Rightspot ready: " + name);
				} else {
					whine(Log.WARN, "Rightspot \"" + name + "\" ready but not preloaded?");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class Bundle {
		public String url;
		public String config;

		public Bundle(String url, String config) {
			this.url = url;
			this.config = config;
		}
	}

	// Wraps the JSON array of events in the boilerplate the server
	// needs to handle them, and returns the request bytes.
	private byte[] getSyncRequest(JSONArray eventslist) throws JSONException {
		JSONObject request = new JSONObject();
		request.put("key", mAppKey);
		request.put("udid", mUserId);
		request.put("appid", mAppId);
		request.put("sdk_version", getVersionString());
		request.put("type", "sync");
		request.put("events", eventslist);
		// getBytes uses the platform default charset. Content-Length is taken from this array, so
		// it matches the bytes written.
		return request.toString().getBytes();
	}

	// Get entire contents of text file from InputStream
	private String slurp(InputStream ins) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
		StringBuilder builder = new StringBuilder();
		String line;
		// Line breaks are dropped, which does not affect the JSON read here.
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		return builder.toString();
	}

	// Try to represent the user in an unqiue way.
	// Order of precedence is:
	//
	// 1. a Google account, if we can find one on this device.  Take the first one we find.
	// 2. any device account, if we can find one
	// 3. "android_id", a 64 bit unique id (created when device first boots, and persists unless device is wiped)

	private String getUserId() {
		AccountManager manager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] list = manager.getAccounts();
		for (Account account : list) {                       // strategy (1)
			if (account.type.equalsIgnoreCase("com.google")) {
				return account.name;
			}
		}
		return (list.length > 0)                             // strategy (2)
				? list[0].name
				: getDeviceName();                        // strategy (3)
	}

	// Get Android device's unique ID
	private String getDeviceName() {
		return Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	private String getBundleVersion() {
		String version = "unknown";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// nothing to do
		}
		return version;
	}

	// "Handle" is a misnomer here - we "rewrite" the "URL" whose format is
	//
	//    http://<server>/<path>/<bundle-name>.zip
	//
	// to point to the local code.
	private String handleZip(Map<String, Bundle> preloadedRightspots, String name, String url) throws MalformedURLException {

		URL zipUrl = new URL(url);
		String dir = getZipDirectory(name, bundleNameFromURL(url));
		whine("Extracting bundle zip to " + dir);
		File f = new File(dir);
		String filename;
		try {
			// The time is read before mkdirs, so a directory that did not exist yet yields 0 and
			// the request carries no useful If-Modified-Since date. Once a download succeeds, the
			// directory's time is set from the server's Last-Modified, and the next sync sends
			// that back.
			long mtime = f.lastModified();      // if bundle directory exists
			f.mkdirs();                        // make sure path exists
			filename = extractZip(mtime, zipUrl, dir);
			if (filename != null) {
				return "file://" + dir + File.separatorChar + filename;
			}
		} catch (Exception e) {
			// Any failure drops the rightspot from this sync's map and deletes its directory. A
			// partly extracted bundle is then not taken as current on the next If-Modified-Since
			// check.
			preloadedRightspots.remove(name);
			deleteFile(f);
			e.printStackTrace();
		}
		return null;
	}

	// Get path to directory holding extracted files for rightspot named xxx:
	//
	//  <cache-dir>/com.tordenor.appreciate.sdk/xxx
	private String getZipDirectory(String rightspotName) {
		return new StringBuilder()
				.append(mContext.getCacheDir().getPath())
				.append(File.separatorChar)
				.append(TAG)
				.append(File.separatorChar)
				.append(rightspotName)
				.toString();
	}

	// Full path to directory holding extracted files for named version
	// of xxx rightspot, e.g.
	//
	//   <cache-dir>/com.tordenor.appreciate.sdk/xxx/foo-b34/
	//
	// Replace "xxx" with "failsafe" for failsafe bundle.
	private String getZipDirectory(String rightspotName, String bundleName) {
		if (bundleName == null) {
			return getZipDirectory(rightspotName);
		}
		return new StringBuilder()
				.append(getZipDirectory(rightspotName))
				.append(File.separatorChar)
				.append(bundleName)
				.toString();
	}

	// Get last component of path from URL, without its ".zip", e.g.
	//
	//    http://<server>/<path>/foo.zip
	//
	// Returns foo.
	private String bundleNameFromURL(String url) {
		int p = url.lastIndexOf('/');
		// This is called only for URLs ending in ".zip", so dropping the last four characters
		// strips that suffix: ".../foo.zip" gives "foo". Without a slash it returns null, and the
		// bundle goes straight into the rightspot's directory.
		return (p == -1) ? null : url.substring(p + 1, url.length() - 4);
	}

	// Fetch the bundle zip from the server and extract to some known location within
	// the application's cache directory. Returns the html entry point for that bundle.
	private String extractZip(long mtime, URL url, String dir) throws IOException {
		String filename;
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setIfModifiedSince(mtime);
			connection.setConnectTimeout(TIMEOUT_IN_MILLISECONDS);
			connection.setReadTimeout(TIMEOUT_IN_MILLISECONDS);
			connection.connect();
			int code = connection.getResponseCode();
			// A 304 reuses the files already extracted in dir.
			if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
				filename = scanIndexHtml(dir);
			} else if (code == HttpURLConnection.HTTP_OK) {
				InputStream ins = new BufferedInputStream(connection.getInputStream());
				extractZipAux(ins, dir);
				long lastmodified = connection.getLastModified();
				// getLastModified returns 0 when the header is absent; the directory time is then left
				// unchanged.
				if (lastmodified != 0) {
					File f = new File(dir);
					f.setLastModified(lastmodified);
				}
				filename = scanIndexHtml(dir);
			} else {
				throw new RuntimeException("HTTP error when retrieving ZIP");
			}
		} finally {
			connection.disconnect();
		}
		return filename;
	}

	private void extractZipAux(InputStream ins, String dir) throws IOException {
		ZipInputStream zin = new ZipInputStream(ins);
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File target = entryFile(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					FileOutputStream out = new FileOutputStream(target);
					// copyStream reads to the end of the current entry and leaves both streams open.
					// The file is closed here, and the zip stream stays usable for the next entry.
					try {
						copyStream(zin, out);
					} finally {
						out.close();
					}
					zin.closeEntry();
				}
			}
		} finally {
			zin.close();
		}
	}

	// Resolve a zip entry name against dir, requiring the result to lie within dir.
	private static File entryFile(String dir, String entryName) throws IOException {
		File base = new File(dir).getCanonicalFile();
		File target = new File(dir + File.separatorChar + entryName).getCanonicalFile();
		// The canonical forms resolve ".." and links, so an entry such as "../x" resolves outside
		// the base and is rejected with IOException. The added separator keeps a sibling directory
		// such as "<dir>2" from passing the prefix test.
		if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Zip entry outside bundle directory: " + entryName);
		}
		return target;
	}

	private static void copyStream(InputStream ins, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		for (int n = ins.read(buffer); n != -1; n = ins.read(buffer)) {
			out.write(buffer, 0, n);
		}
	}

	// Return the name of the possible entry point for the bundle
	// If "index.html" exists, this is the one, otherwise, the html
	// file with the shortest name.
	private String scanIndexHtml(String dir) {
		String index = null;
		File d = new File(dir);
		// "index.html" wins wherever it appears in the listing. Otherwise the shortest .html name
		// is kept, and among equal lengths, the one listed first. Only the top level of dir is
		// searched.
		for (File f : d.listFiles()) {
			if (f.getName().equals("index.html")) {
				index = f.getName();
			} else if (f.getName().endsWith(".html")) {
				if (index == null) {
					index = f.getName();
				} else if (!index.equals("index.html") && f.getName().length() < index.length()) {
					index = f.getName();
				}
			}
		}
		if (index == null) {
			whine(Log.WARN, "Bundle without index html in " + dir);
		}
		return index;
	}

	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			// Children are removed first because File.delete fails on a non-empty directory.
			for (File child : file.listFiles()) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	protected void notifyListeners(EventId eventId, Object eventArg) {
		whine("Event " + eventId.toString());
		for (Listener l : mListeners) {
			l.onAppreciateEvent(eventId, eventArg);
		}
	}

	protected boolean notifyRightspotCommand(String command, String[] commandArgs) {
		whine("Rightspot command " + command);
		boolean ok = false;
		for (Listener l : mListeners) {
			// Using |= means every listener sees the command, even after one has claimed it.
			ok |= l.rightspotCommand(command, commandArgs);
		}
		return ok;
	}

	private void setupInapps(ArrayList<String> inappIds) {

		// An empty id list selects NullInApps instead of BasicInApps. In either case, bind runs
		// before the listener is added.
		if (inappIds.isEmpty()) {
			mInapps = new NullInApps();
		} else {
			mInapps = new BasicInApps(mContext, mAppId);
		}
		mInapps.bind();
		mInapps.addListener(new InApps.Listener() {

			// Tracking user IAP purchases in the SDK
			@Override
			public void onPurchase(String result, String sku) {
				if (result.equals("success")) {
					whine("Successful purchase for " + sku);
					String price = null;
					String currency = null;
					InApps.Item item = getItem(sku);
					if (item == null) {
						whine(Log.WARN, "Can't find item in Appreciate inapps.");
					} else {
						price = formatPrice(item.priceAmountMicros);
						currency = item.priceCurrencyCode;
					}
					purchaseSuccessEvent(sku, price, currency);
					notifyListeners(EventId.EVENT_PURCHASE_SUCCESS, sku);
				} else {
					purchaseEvent(result, sku);
				}
				// Every purchase result triggers an immediate sync, so the purchase event is sent
				// without waiting for the interval.
				syncNow();
			}

			@Override
			public void onConnected() {
				mItems = mInapps.query(inappIds);
				// A mismatch is only logged; the event and the notification go out with whatever
				// items were found.
				if (mItems.size() != inappIds.size()) {
					whine(Log.WARN, "Couldn't query all Appreciate product IDs");
				}
				validInappsEvent(mItems);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						notifyListeners(EventId.EVENT_INAPP_ITEMS, null);
					}
				});
			}
		});
	}

	protected InApps getInApps() {
		return mInapps;
	}

	protected List<InApps.Item> getInappItems() {
		return mItems;
	}

	protected InApps.Item getItem(String sku) {
		for (InApps.Item item : mItems) {
			if (sku.equals(item.sku)) {
				return item;
			}
		}
		return null;
	}

	protected String getAppId() {
		return mAppId;
	}

	@SuppressLint("DefaultLocale")
	protected static String formatPrice(String priceAmountMicros) {
		long priceI = Long.parseLong(priceAmountMicros);
		// The fractional part is zero-padded to the six digits of micros
		return String.format("%d.%06d", priceI/MILLION, priceI%MILLION);
	}
}
