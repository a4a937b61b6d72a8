// Stand-in for the Play Licensing library's AESObfuscator: nothing is stored, so nothing is
// obfuscated; the arguments are only taken.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
