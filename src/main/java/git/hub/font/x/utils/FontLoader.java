/*
 * Loads a Typeface from a file path. It returns null for the "@/" marker, or when neither the path
 * nor its "_en" variant loads.
 */
package git.hub.font.x.utils;

import android.content.SharedPreferences;
import android.graphics.Typeface;

import de.robv.android.xposed.XSharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class FontLoader {
    public static Map<String, String> map = new HashMap<>();

    public FontLoader(XSharedPreferences xPref) {

    }

    public FontLoader(SharedPreferences xPref) {

    }

    public static Typeface findFont(String fontName) {

        Typeface ret;
        if ("@/".equals(fontName)) {
            ret = null;
        } else {
            try {
                ret = Typeface.createFromFile(fontName);
            } catch (Exception e2) {
                // replace changes every ".ttf" in the path, so "/f/a.ttf" is retried as
                // "/f/a_en.ttf". A name without ".ttf" is retried unchanged.
                try {
                    // Fall back to the "_en" variant of the font file
                    ret = Typeface.createFromFile(fontName.replace(".ttf", "_en.ttf"));
                } catch (Exception e3) {
                    e3.printStackTrace();
                    ret = null;
                }
            }
        }
        return ret;
    }
}
