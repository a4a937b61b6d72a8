package git.hub.font.provider.font;

import android.database.Cursor;

import git.hub.font.provider.base.AbstractCursor;

/**
 * Cursor wrapper for the {@code font} table.
 */
public class FontCursor extends AbstractCursor {
    public FontCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the {@code fid} value.
     */
    public long getFid() {
        // The value comes back through getLongOrNull. If that yields null, unboxing it into the
        // primitive long return type throws NullPointerException.
        return getLongOrNull("fid");
    }

    public Integer getVersion() {
        return getIntegerOrNull("version");
    }

    /**
     * Get the {@code name} value.
     * Cannot be {@code null}.
     */
    public String getName() {
        // Columns are looked up by their unqualified name. The cursor's projection must therefore
        // include "name", or the lookup throws.
        Integer index = getCachedColumnIndexOrThrow("name");
        return getString(index);
    }

    /**
     * Get the {@code user} value.
     * Can be {@code null}.
     */
    public String getUser() {
        Integer index = getCachedColumnIndexOrThrow("user");
        return getString(index);
    }

    /**
     * Get the {@code userdesc} value.
     * Can be {@code null}.
     */
    public String getUserdesc() {
        Integer index = getCachedColumnIndexOrThrow("userdesc");
        return getString(index);
    }

    /**
     * Get the {@code url} value.
     * Cannot be {@code null}.
     */
    public String getUrl() {
        Integer index = getCachedColumnIndexOrThrow("url");
        return getString(index);
    }

    /**
     * Get the {@code purl} value.
     * Cannot be {@code null}.
     */
    public String getPurl() {
        Integer index = getCachedColumnIndexOrThrow("purl");
        return getString(index);
    }

    /**
     * Get the {@code thumburl} value.
     * Can be {@code null}.
     */
    public String getThumburl() {
        Integer index = getCachedColumnIndexOrThrow("thumburl");
        return getString(index);
    }

    /**
     * size and version are returned boxed, so a missing value comes back as null instead of 0.
     */
    public Long getSize() {
        return getLongOrNull("size");
    }

    /**
     * Get the {@code locale} value.
     * Cannot be {@code null}.
     */
    public String getLocale() {
        Integer index = getCachedColumnIndexOrThrow("locale");
        return getString(index);
    }

    /**
     * Get the {@code type} value.
     * Cannot be {@code null}.
     */
    public String getType() {
        Integer index = getCachedColumnIndexOrThrow("type");
        return getString(index);
    }

    /**
     * label is stored without a null check on insert, so this may return null.
     */
    public String getLabel() {
        Integer index = getCachedColumnIndexOrThrow("label");
        return getString(index);
    }
}
