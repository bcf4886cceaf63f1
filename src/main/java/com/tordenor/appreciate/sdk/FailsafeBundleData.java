package com.tordenor.appreciate.sdk;

// The failsafe bundle shipped with the SDK, shown when no preloaded one is there.
class FailsafeBundleData {
	static final byte[][] Zip = { DebugBundleData.zipIndex("<!DOCTYPE html><html><head>"
			+ "<meta name=\"viewport\" content=\"width=device-width\"></head>"
			+ "<body style=\"background:#fff;color:#000;font-family:sans-serif;text-align:center\""
			+ " onload=\"Appreciate.runCommand('open')\">"
			+ "<p>Nothing to show right now.</p>"
			+ "<button onclick=\"Appreciate.runCommand('close')\">Close</button>"
			+ "</body></html>") };
}
