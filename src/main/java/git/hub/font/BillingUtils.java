/*
 * Static helpers for in-app purchases: one recognises purchase identifiers, the other assembles a
 * key string from fixed pieces.
 */
package git.hub.font;

import android.util.Base64;

public class BillingUtils {

	/**
	 * True only for an exact match with one of the three literals; a null sku gives false because
	 * equals is called on the literal.
	 */
	public static final boolean isDonated(String sku) {
		return "donate1_99".equals(sku)
			|| "donate4_99".equals(sku)
			|| "donate9_99".equals(sku);
	}
	
	/**
	 * The pieces are joined in a fixed order and any change to the order or to one piece changes
	 * the result. Parts 1, 2, 3, 5 and 6 are Base64-decoded using the platform default charset,
	 * part 4 is appended unchanged, and a final "B" closes the string.
	 */
	public static final String getKey() {
		String keyPart1 = "TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUFrdllkVUlac2gxbnZDNllTRHA=";
    	String keyPart2 = "NDlMc1VaZjRxTTY0NUVRbXpYSWdMVFlWOVZVVDZGWXRCU0VKbVJKaVRhUlQ2enNPdW44ek5SNDVOUllKek5vUw==";
    	String keyPart3 = "TVFzbkVvQVJMRm1xS2kvYWRkSWNHdXNVVHQ0N0h5WGVqWnZmcnExcTRnYjVZQWpBVXVIa0pxbTBFb2lySVIrQ3Qx";
    	String keyPart4 = "VtXWOetmxxR36HOb/ZHLg9LATztf5f5QxIfbpO7AHsO5Dw2Sx/8m1y5n7plDdG7zsh0";
    	String keyPart5 = "THZxM0xGaWJJc2M0T2xOT2lFanVTT2ZVSVNWRmFCaVhjVThaQ2NEVDR3SHBiYVRDazNwc0tIbStOWGJNcWVzNTJlMnc=";
    	String keyPart6 = "NXpwdU1UZ25keGhIS3M1eUdPMnBxU3dHeGtLMlZGWi9oYjNqL296Z2dvVnpybnRLdGl1ZjEvYkxJK1FJREFRQQ==";
		StringBuilder sb = new StringBuilder();
		sb.append(new String(Base64.decode(keyPart1, Base64.DEFAULT)));
		sb.append(new String(Base64.decode(keyPart2, Base64.DEFAULT)));
		sb.append(new String(Base64.decode(keyPart3, Base64.DEFAULT)));
		sb.append(keyPart4);
		sb.append(new String(Base64.decode(keyPart5, Base64.DEFAULT)));
		sb.append(new String(Base64.decode(keyPart6, Base64.DEFAULT)));
		sb.append("B");
		return sb.toString();
	}
	
}
