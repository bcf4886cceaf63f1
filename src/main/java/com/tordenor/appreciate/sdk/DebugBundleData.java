package com.tordenor.appreciate.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// The debug bundle shipped with the SDK: a page that shows what the SDK tells it.
class DebugBundleData {
	static final byte[][] Zip = { zipIndex("<!DOCTYPE html><html><head>"
			+ "<meta name=\"viewport\" content=\"width=device-width\"></head>"
			+ "<body style=\"background:#fff;color:#000;font-family:sans-serif\""
			+ " onload=\"Appreciate.runCommand('open')\">"
			+ "<h3>Appreciate SDK debug</h3><pre id=\"msg\">No message yet.</pre>"
			+ "<button onclick=\"Appreciate.runCommand('close')\">Close</button>"
			+ "<script>function AppreciateSDK_OnMessage(m) {"
			+ " document.getElementById('msg').textContent = JSON.stringify(m, null, 2); }"
			+ "</script></body></html>") };

	// Returns a zip that holds the page as index.html.
	static byte[] zipIndex(String html) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write(html.getBytes("UTF-8"));
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
