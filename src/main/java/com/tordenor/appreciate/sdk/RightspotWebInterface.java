/*
 * Bridge object exposed to page JavaScript that splits a command line into a command and arguments
 * for the listener.
 */
package com.tordenor.appreciate.sdk;

import android.webkit.JavascriptInterface;

class RightspotWebInterface {
	public interface OnCommandListener {
		void onCommand(String command, String[] args);
	}
	
	private OnCommandListener mOnCommandListener = null;
	
	@JavascriptInterface
	public void runCommand(String commandLine) {
		
		if (mOnCommandListener != null) {
			// "sound a.mp3" gives command "sound" and args ["a.mp3"]; a spaces-only line splits to
			// nothing and is ignored.
			final String[] tokens = commandLine.split(" ");
			if (tokens.length == 0)
				return;

			final String command = tokens[0];
			String[] args = new String[tokens.length - 1];
			System.arraycopy(tokens, 1, args, 0, tokens.length - 1);

			mOnCommandListener.onCommand(command, args);
		}
	}
	
	public void setOnCommandListener(OnCommandListener listener) {
		mOnCommandListener = listener;
	}
	
}
