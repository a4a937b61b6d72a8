// Stand-in for the Xposed API's XSharedPreferences: only the type is used (FontLoader's
// constructor parameter), so the class is empty.
package de.robv.android.xposed;

public class XSharedPreferences {
}
