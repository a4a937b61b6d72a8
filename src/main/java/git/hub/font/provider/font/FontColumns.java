/*
 * Defines the content URI, the qualified projection and the set of plain names for the font table
 * that the provider, value builder, cursor and selection classes in this package all address.
 */
package git.hub.font.provider.font;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class FontColumns implements BaseColumns {
    /**
     * Every font insert, delete and query in this package goes through this single table URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://git.hub.font.paid.provider/font");

    /**
     * Each column is qualified with the font table name, and _id is aliased back to _id so cursor
     * lookups by plain name still find it.
     */
    public static final String[] FULL_PROJECTION = {
            "font._id AS _id",
            "font.fid",
            "font.version",
            "font.name",
            "font.user",
            "font.userdesc",
            "font.url",
            "font.purl",
            "font.thumburl",
            "font.size",
            "font.locale",
            "font.type",
            "font.label"
    };
    /**
     * Holds the same 13 columns as FULL_PROJECTION, but without the table prefix.
     */
    private static final Set<String> ALL_COLUMNS = new HashSet<String>();

    static {
        ALL_COLUMNS.add(_ID);
        ALL_COLUMNS.add("fid");
        ALL_COLUMNS.add("version");
        ALL_COLUMNS.add("name");
        ALL_COLUMNS.add("user");
        ALL_COLUMNS.add("userdesc");
        ALL_COLUMNS.add("url");
        ALL_COLUMNS.add("purl");
        ALL_COLUMNS.add("thumburl");
        ALL_COLUMNS.add("size");
        ALL_COLUMNS.add("locale");
        ALL_COLUMNS.add("type");
        ALL_COLUMNS.add("label");
    }
}
