/*
 * Turns a billing response code into text. Codes 0 through 8 index the table, so 1 gives
 * "1:Canceled by the user", while 99 falls through to "99:Unknown response".
 */
package com.fenbetix.utill;

public class IabHelper {

	// Indexed by the billing response code.
	private static final String[] RESPONSE_DESCS = { "0:OK", "1:Canceled by the user",
			"2:Network down", "3:Billing not supported here", "4:Item not available",
			"5:Bad request from the app", "6:Fatal error", "7:Item already owned",
			"8:Item not owned" };

	public static String getResponseDesc(int code) {
		if (code >= 0 && code < RESPONSE_DESCS.length)
			return RESPONSE_DESCS[code];
		return code + ":Unknown response";
	}
}
