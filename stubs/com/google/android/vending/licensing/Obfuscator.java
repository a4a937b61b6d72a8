// Stand-in for the Play Licensing library's Obfuscator: only the type is used.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
