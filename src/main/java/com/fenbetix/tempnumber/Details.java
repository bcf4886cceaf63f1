/*
 * Shared constants, Chartboost app credentials, and the key and expected plaintext that
 * ContactService.isPro checks.
 */
package com.fenbetix.tempnumber;

public class Details {
	
	public static boolean status = false;
	
	static String st = "status";
	static String data = "ok reg"; 
	static String key = "YOUR_ENCRYPTION_KEY";

	static String chartboost_id = "YOUR_CHARTBOOST_APP_ID";
	static String chartboost_signature = "YOUR_CHARTBOOST_APP_SIGNATURE";
	
	 
}
