/*
 * Checks IabResult's texts. Code 0 with no message gives the bare description, and a message is
 * followed by the description in brackets. A blank message is left out of toString.
 */
package com.fenbetix.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IabResultTest {

	@Test
	public void theMessageCarriesTheResponseDescription() {
		IabResult ok = new IabResult(0, null);
		assertTrue(ok.isSuccess());
		assertEquals("0:OK", ok.getMessage());

		IabResult canceled = new IabResult(1, "Purchase failed");
		assertTrue(canceled.isFailure());
		assertEquals("Purchase failed (response: 1:Canceled by the user)", canceled.getMessage());
		assertEquals("IabResult: 99:Unknown response", new IabResult(99, " ").toString());
	}
}
