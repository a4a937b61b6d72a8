/*
 * Parses a semicolon-separated font preference string into a FontType holding the loaded typeface,
 * weight and color.
 */
package git.hub.font.x.utils;

import android.content.res.Resources;
import android.graphics.Typeface;

public class FontHelper {
    public static class FontType {
        public Typeface font;
        public int color;
        public int weight;
    }

    public static Typeface parseSettingsFontSyntax(Resources resources, String fontFamily, FontLoader fontLoader) {
        return FontLoader.findFont(fontFamily);
    }

    public static FontType parsedPref(Resources resources, String pref, FontLoader fontLoader) {
        String[] prefItemArr = pref.split(";");
        FontType fontType = new FontType();
        fontType.font = parseSettingsFontSyntax(resources, prefItemArr[0], fontLoader);
        fontType.weight = Integer.parseInt(prefItemArr[1]);
        // The string needs at least four fields, and the third is not read. For example,
        // "/f.ttf;700;x;-1" gives weight 700 and color -1. Non-numeric fields throw
        // NumberFormatException.
        fontType.color = Integer.parseInt(prefItemArr[3]);
        return fontType;
    }
}
