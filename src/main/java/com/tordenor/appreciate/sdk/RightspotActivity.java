/*
 * Shows a full-screen portrait web page, whose name, URL and config arrive as intent extras, and
 * acts on commands the page sends through a JavaScript bridge. onCreate builds a black frame with
 * a centered loading animation under a hidden WebView. The page's "open" command reveals the
 * WebView, stops the animation and pushes in-app items and SDK status back as javascript: URLs.
 * Purchase results travel from onActivityResult through InApps to a listener that calls
 * AppreciateSDK_OnBuy. Closing, by back press or "close", reports exit events and finishes the
 * activity once the frame has faded out; listeners added in onCreate are removed in onDestroy.
 */
package com.tordenor.appreciate.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RightspotActivity extends Activity implements Appreciate.Listener {
    /**
     * Intent extra keys; onCreate reads all three through getExtras(), so the launching intent
     * must carry extras.
     */
    public static final String	RIGHTSPOT_NAME 	  = "com.tordenor.appreciate.sdk.RightspotActivity.RIGHTSPOT_NAME";
    public static final String	RIGHTSPOT_URL 	  = "com.tordenor.appreciate.sdk.RightspotActivity.RIGHTSPOT_URL";
    public static final String	RIGHTSPOT_CONFIG  = "com.tordenor.appreciate.sdk.RightspotActivity.RIGHTSPOT_CONFIG";
    /**
     * Name under which the bridge object is visible to page scripts, which call
     * Appreciate.runCommand(...).
     */
    public static final String	JAVASCRIPT_OBJECT_NAME = "Appreciate";
	
	private WebView 		  mWebView;
	private MediaPlayer 	  mMediaPlayer;
	private Handler 		  mHandler;
	private InApps 			  mInapps;
	private InApps.Listener	  mInappsListener;
	private FrameLayout		  mFrame;
	/**
	 * Frames are added once in makeLoadingAnimationView, playback starts after the image view is
	 * attached, and the first "open" command stops it.
	 */
	private final AnimationDrawable mLoadingAnimation = new AnimationDrawable();
	/**
	 * mFade controls the whole frame and finishes the activity on close; mWebFade only reveals the
	 * WebView.
	 */
	private FadeAnimation 	  mFade;
	private FadeAnimation     mWebFade;
	/**
	 * Guards the one-time start event, so repeated "open" commands only re-send in-app items and
	 * the status message.
	 */
	private boolean	mOpened;
	private String	mRightspotName;
	/**
	 * Set by "buy" and cleared in onActivityResult, so a second purchase cannot start while one is
	 * pending.
	 */
	private boolean mCurrentlyPurchasing = false;
	/**
	 * 4 * 1024 * 1024 = 4,194,304 bytes.
	 */
	private static final long MAX_CACHE_SIZE = 4 * 1024 * 1024; // 4 MB
	/**
	 * Commands the host app accepted through notifyRightspotCommand, reported to the page as
	 * working_features.
	 */
	private final Set<String> mHandledCommands = new HashSet<String>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);                
        Intent i = getIntent();
        
        // Extract rightspot parameters from those passed via the intent.
        final String rightspotName = i.getExtras().getString(RIGHTSPOT_NAME);
        String rightspotURL = i.getExtras().getString(RIGHTSPOT_URL);
        String config = i.getExtras().getString(RIGHTSPOT_CONFIG);
        // Example: config "a b" becomes "a%20b", giving ".../index.html?config=a%20b"; if encoding
        // fails, encodeConfig returns null and the URL has no query.
        config = encodeConfig(config);
        if (config != null)
        	rightspotURL += "?config=" + config;
        
        // Initialize properties.
        mOpened = false;
        mRightspotName = rightspotName;
        mMediaPlayer = new MediaPlayer();
        mHandler = new Handler();
        // Page commands are posted to mHandler, so they run only after onCreate returns and both
        // fade objects exist.
        mWebView = makeWebView(rightspotName, rightspotURL);
                
        mInapps = Appreciate.instance().getInApps();
        mInapps.addListener(mInappsListener = new InApps.Listener() {
			@Override
			public void onPurchase(String result, String sku) {
				// Any result other than "success" is reported to the page as a failed purchase.
				if (result.equals("success"))
					informAboutBuy();
				else
					informAboutNoBuy();
			}
			
			@Override
			public void onConnected() {}
		});
        
        Appreciate.instance().addListener(this);
        
        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(Color.BLACK);
        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.WRAP_CONTENT,
        		FrameLayout.LayoutParams.WRAP_CONTENT,
        		Gravity.CENTER);
        
        // Add the centered loading views.
        View loadingView = makeLoadingAnimationView();
        frame.addView(loadingView, lp);

        // Added after the loading view, so the WebView sits on top once it becomes visible.
        frame.addView(mWebView, 
        		FrameLayout.LayoutParams.MATCH_PARENT,
        		FrameLayout.LayoutParams.MATCH_PARENT);
        
		// Each FadeAnimation constructor hides its view, so the frame and the WebView both start
		// invisible; fadeIn below shows only the frame, and the WebView waits for "open".
		mFade = makeFadeAnimation(frame);
		mWebFade = makeFadeAnimation(mWebView);
        mFrame = frame;
        setContentView(mFrame);
        
        mFade.fadeIn();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		Appreciate.instance().removeListener(this);
		mInapps.removeListener(mInappsListener);
		
		// Because the WebView is removed from the frame before it is destroyed and the fields are
		// nulled, the informAbout methods, which check mWebView, do nothing after destruction.
		mMediaPlayer.release();
		mFrame.removeAllViews();
		mWebView.destroy();
		mMediaPlayer = null;
		mWebView = null;
	}
	
	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, Intent data) {
		// resumeTimers undoes the pauseTimers call made by the "buy" command.
		mInapps.gotPurchaseResult(requestCode, resultCode, data);
		if (mWebView != null) {
			mWebView.resumeTimers();
		}
		mCurrentlyPurchasing = false;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private WebView makeWebView(String rightspotName, String rightspotURL) {
		// Initialize the web view.
        
        WebView webView = new WebView(this);
                
        webView.getSettings().setJavaScriptEnabled(true);
        // The page's app cache is stored in the app's cache directory and capped at
        // MAX_CACHE_SIZE.
        webView.getSettings().setAppCachePath(getCacheDir().getPath());
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCacheMaxSize(MAX_CACHE_SIZE); 
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setGeolocationEnabled(false);
        webView.getSettings().setSaveFormData(false);
        
        Object client = getClient(webView, rightspotName, rightspotURL);
        // The bridge is registered before loadUrl so page scripts can reach it from the first
        // load.
        webView.addJavascriptInterface(client, JAVASCRIPT_OBJECT_NAME);

        webView.loadUrl(rightspotURL);
        
        return webView;
	}

	// Returns the JavaScript client that dispatches page commands on the UI thread.
	private Object getClient(final WebView view, final String rightspotName, final String rightspotURL) {
		RightspotWebInterface client = new RightspotWebInterface();
		
    	final RightspotActivity activity = this;
    	
        client.setOnCommandListener(new RightspotWebInterface.OnCommandListener() {
			@Override
			public void onCommand(final String command, final String[] args) {
				// runCommand is called off the UI thread; posting moves the work to the thread
				// where views and the WebView may be touched.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (command.equals("open")) {
							informAboutInapps();
							informAboutMessage();
							if (!mOpened) {
								Appreciate.instance().rightspotEvent("start");
								Appreciate.instance().notifyListeners(Appreciate.EventId.EVENT_RIGHTSPOT_ENTER, rightspotName);
								mWebFade.fadeIn();
								mLoadingAnimation.stop();
								mOpened = true;
							}
						} else if (command.equals("close")) {
							closeActivity();
						} else if (command.equals("sound")) {
							if (args.length > 0)
								playSound(base(rightspotURL) + args[0]);
						} else if (command.equals("buy")) {
							// args[0] is the SKU.
							if (!mCurrentlyPurchasing && args.length > 0) {
								mCurrentlyPurchasing = true;
								// WebView timers stay paused until onActivityResult resumes them.
								view.pauseTimers();
								Appreciate.instance().purchaseEvent("attempt", args[0]);
								mInapps.purchase(activity, args[0], "mypayload");
							}
						} else if (command.equals("rate")) {
							rate(Appreciate.instance().getAppId());
						} else if (command.equals("twitter")
									&& !userFeature("twitter")) {
							tweet(args.length == 0? "" : args[0]);
						} else if (command.equals("facebook")
									&& !userFeature("facebook")) {
							facebookShare(args.length == 0? "" : args[0]);
						} else {
							// Unknown commands go to the host app. Those it accepts are recorded,
							// and the status message is resent so the page sees the updated
							// working_features.
							if (Appreciate.instance().notifyRightspotCommand(command, args))
								mHandledCommands.add(command);
							informAboutMessage();
						}
					}
				});
			}
		});
		
		return client;
	}
	
    private void playSound(String url) {
    	try {
    		if (url.startsWith("file://")) {
    			url = url.substring(7);
    		}
    		// reset lets the single player be reused for each sound. prepare blocks until the
    		// source is ready, and any failure is only printed.
    		mMediaPlayer.reset();
        	mMediaPlayer.setDataSource(url);
        	mMediaPlayer.prepare();
        	mMediaPlayer.start();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
    
	private void rate(String name) {
		try {
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	    	String encodedName = URLEncoder.encode(name, "UTF-8");
	    	intent.setData(Uri.parse("market://details?id=" + encodedName));
	    	startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private boolean userFeature(String featureName) {
		List<String> features = Appreciate.instance().getFeatures();
		return features.contains(featureName);
	}

	private void facebookShare(String text) {
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    	
    	PackageManager pm = getPackageManager();
    	
    	List<ResolveInfo> activityList = 
    		pm.queryIntentActivities(shareIntent, 0);

    	ActivityInfo facebookInfo = null;
    	// The last match for the Facebook package wins. With no match, the share falls back to the
    	// web sharer.
    	for (final ResolveInfo app : activityList) {
    		ActivityInfo activityInfo = app.activityInfo;
    		if (activityInfo.packageName.equals("com.facebook.katana"))
    			facebookInfo = activityInfo;
    	}
    	if (facebookInfo == null) {
    		facebookWebShare(text);
    	} else {
    		shareIntent.setComponent(
    				new ComponentName(facebookInfo.packageName, facebookInfo.name));
    		startActivity(shareIntent);
    	}
    }
    
	private void facebookWebShare(String text) {
    	try {
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	    	String encodedText = URLEncoder.encode(text, "UTF-8");
	    	// The text is passed as the sharer's u parameter, which the sharer treats as the link
	    	// to share.
	    	Uri uri = Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + encodedText);
	    	intent.setData(uri);
	    	startActivity(intent);
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
	}


	private void tweet(String tweet) {
		try {
			// URLEncoder turns spaces into '+': "hi there" becomes "hi+there".
			String encodedText = URLEncoder.encode(tweet, "UTF-8");
			String twitterBase =
					"https://twitter.com/intent/tweet?source=webclient&text=";
			Uri uri = Uri.parse(twitterBase + encodedText);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private String base(String rightspotURL) {
		// With no '/', index is -1 and the result is "".
		int index = rightspotURL.lastIndexOf('/');
		return rightspotURL.substring(0, index + 1);
	}
	
	/**
	 * Exit notifications go out right away. finish() follows the 500 ms fade on API 12+, or is
	 * called immediately on older versions.
	 */
	private void closeActivity() {
		Appreciate.instance().notifyListeners(Appreciate.EventId.EVENT_RIGHTSPOT_EXIT, 
				mRightspotName);
		
		Appreciate.instance().rightspotEvent("stop");
		mFade.fadeOut(this);
	}
	
	private void informAboutInapps() {
		List<InApps.Item> itemList = Appreciate.instance().getInappItems();
		// With no items yet, nothing is sent; EVENT_INAPP_ITEMS triggers another call once they
		// arrive.
		if (itemList == null)
			return;
		
		List<String> skus = new ArrayList<String>();
		List<String> prices = new ArrayList<String>();
		for (InApps.Item item : itemList) {
			skus.add(item.sku);
			prices.add(item.price);
		}
		
		// Example: SKUs [a, b] and prices [$1, $2] give javascript:AppreciateSDK_OnInApps(["a",
		// "b"], ["$1", "$2"]).
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:");
		sb.append("AppreciateSDK_OnInApps");
		sb.append("(");
		buildStringArray(sb, skus);
		sb.append(", ");
		buildStringArray(sb, prices);
		sb.append(")");
		
		if (mWebView != null) {
			mWebView.loadUrl(sb.toString());
		}
	}
	
	private void informAboutBuy() {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:");
		sb.append("AppreciateSDK_OnBuy");
		sb.append("(");
		sb.append("true");
		sb.append(")");

		if (mWebView != null) {
			mWebView.loadUrl(sb.toString());
		}

	}
	
	private void informAboutNoBuy() {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:");
		sb.append("AppreciateSDK_OnBuy");
		sb.append("(");
		sb.append("false");
		sb.append(")");

		if (mWebView != null) {
			mWebView.loadUrl(sb.toString());
		}

	}
	
	/**
	 * JSONObject.quote escapes quotes and backslashes, so each value is a valid JS string literal;
	 * an empty list gives "[]".
	 */
	private static void buildStringArray(StringBuilder sb, List<String> strs) {
		sb.append("[");
		for (int i = 0; i < strs.size(); i++) {
			sb.append(JSONObject.quote(strs.get(i)));
			if (i < strs.size() - 1)
				sb.append(", ");
		}
		sb.append("]");
	}

	@Override
	public boolean rightspotCommand(String command, String[] args) {
		// Always returns false, so this activity never claims a command; it listens for
		// onAppreciateEvent.
		return false;
	}

	private void informAboutMessage() {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append("AppreciateSDK_OnMessage");
			sb.append("(");
			JSONObject object = new JSONObject();
			object.put("version", Appreciate.instance().getVersionString());
			object.put("key_valid", Appreciate.instance().isKeyValid());
			object.put("features", new JSONArray(Appreciate.instance().getFeatures()));
			
			JSONObject workingFeatures = new JSONObject();
			// Each feature maps to true only if a command of the same name was accepted. Example:
			// features ["twitter","scores"] with "scores" handled gives
			// {"twitter":false,"scores":true}.
			for (String feature : Appreciate.instance().getFeatures())
				workingFeatures.put(feature, mHandledCommands.contains(feature)); 
			object.put("working_features", workingFeatures);
			
			sb.append(object.toString());
			sb.append(")");
			
			if (mWebView != null) {
				mWebView.loadUrl(sb.toString());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static String encodeConfig(String config) {
		String encoded = null;
		try {
			encoded = URLEncoder.encode(config, "UTF-8");
			// URLEncoder encodes a space as '+' and a literal '+' as "%2B", so only spaces are
			// changed: "a b+c" becomes "a%20b%2Bc".
			encoded = encoded.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encoded;
	}

	// -----Animations---
	
	private static final int LOADING_ANIMATION_FRAME_DURATION = 45;
	
	private View makeLoadingAnimationView() {
		RelativeLayout rel = new RelativeLayout(this);
		ImageView im = new ImageView(this);
		// setBackground exists only from API 16; older versions need setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			im.setBackgroundDrawable(mLoadingAnimation);
		else // Build.VERSION.SDK_INT >= 16 -> Jellybean or Newer
			im.setBackground(mLoadingAnimation);
		// The ids 1 and 2 let the RelativeLayout BELOW rule place the text under the image.
		im.setId(1);

		// Each entry of LoadAnimationData.Piggy is decoded into one frame, shown for 45 ms, and
		// the sequence loops.
		for (int i = 0; i < LoadAnimationData.Piggy.length; i++) {
			Drawable d = Drawable.createFromStream(
					new ByteArrayInputStream(LoadAnimationData.Piggy[i]),
					"loadanimation");
			mLoadingAnimation.addFrame(d, LOADING_ANIMATION_FRAME_DURATION);
		}
		mLoadingAnimation.setOneShot(false);
		// start is deferred with post so it runs once the image view is attached.
		im.post(new Runnable() {
			@Override
			public void run() {
				mLoadingAnimation.start();
			}
		});

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rel.addView(im, lp1);

		TextView tv = new TextView(this);
		tv.setId(2);
		tv.setText("one moment...");

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, im.getId());
		rel.addView(tv, lp);
		
		return rel;
	}

	/**
	 * Fallback with no animation: fadeIn only makes the view visible, and fadeOut finishes the
	 * activity at once.
	 */
	private class FadeAnimation {
		protected final View mView;
		
		public FadeAnimation(View view) {
			mView = view;
			mView.setVisibility(View.INVISIBLE);
		}
		
		public void fadeIn() {
			mView.setVisibility(View.VISIBLE);
		}
		
		public void fadeOut(Activity activity) {
			activity.finish();
		}
	}
	
	@SuppressLint("NewApi")
	private class HoneycombFadeAnimation extends FadeAnimation{
		private static final int FADE_OUT_DURATION = 500;
		private static final int FADE_IN_DURATION = 500;
		
		public HoneycombFadeAnimation(View v) {
			super(v);
			v.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void fadeIn() {
			// Alpha is zeroed before the view becomes visible, so it never shows at full opacity
			// before animating.
			mView.setAlpha(0);
			mView.setVisibility(View.VISIBLE);
			// The view's animator is reused, so clearing the listener stops a fadeOut listener
			// from firing finish() at the end of a later fade-in.
			mView.animate().alpha(1).setDuration(FADE_IN_DURATION).setListener(null);
		}
		
		@Override
		public void fadeOut(final Activity activity) {
			// finish() waits until the 500 ms fade to transparent has ended.
			mView.animate().alpha(0).setDuration(FADE_OUT_DURATION).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					activity.finish();
				}
			});
		}
	}
	
	private FadeAnimation makeFadeAnimation(View view) {
		// ViewPropertyAnimator needs API 12 (HONEYCOMB_MR1); older devices get the instant
		// version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return new HoneycombFadeAnimation(view);
		} else {
			return new FadeAnimation(view);
		}
	}

	@Override
	public void onAppreciateEvent(Appreciate.EventId id, Object param) {
		// New in-app items or a finished sync cause the matching data to be resent to the page.
		switch (id) {
		case EVENT_INAPP_ITEMS:
			informAboutInapps();
			break;
		case EVENT_SYNC_EXIT:
			informAboutMessage();
			break;
		default:
			break;
		}
	}
}
