/*
 * Builds a row for the font table. Each put method writes one column into the inherited
 * mContentValues under its column name and returns this, so calls can be chained. uri() tells the
 * base class which table the values belong to. Five columns (name, url, purl, locale, type) reject
 * null with IllegalArgumentException; the rest store whatever they are given, including null.
 */
package git.hub.font.provider.font;

import android.net.Uri;

import git.hub.font.provider.base.AbstractContentValues;

/**
 * Content values wrapper for the {@code font} table.
 */
public class FontContentValues extends AbstractContentValues {
    /**
     * Ties these values to the font table rather than any other provider URI.
     */
    @Override
    public Uri uri() {
        return FontColumns.CONTENT_URI;
    }

    /**
     * Takes a primitive long, so fid can never be null here.
     */
    public FontContentValues putFid(long value) {
        mContentValues.put("fid", value);
        return this;
    }

    public FontContentValues putVersion(Integer value) {
        mContentValues.put("version", value);
        return this;
    }

    /**
     * Only null is rejected; an empty string passes, which is what org.json optString returns for
     * a missing key.
     */
    public FontContentValues putName(String value) {
        if (value == null)
            throw new IllegalArgumentException("value for name must not be null");
        mContentValues.put("name", value);
        return this;
    }

    public FontContentValues putUser(String value) {
        mContentValues.put("user", value);
        return this;
    }

    public FontContentValues putUserdesc(String value) {
        mContentValues.put("userdesc", value);
        return this;
    }

    public FontContentValues putUrl(String value) {
        if (value == null)
            throw new IllegalArgumentException("value for url must not be null");
        mContentValues.put("url", value);
        return this;
    }

    public FontContentValues putPurl(String value) {
        if (value == null)
            throw new IllegalArgumentException("value for purl must not be null");
        mContentValues.put("purl", value);
        return this;
    }

    public FontContentValues putThumburl(String value) {
        mContentValues.put("thumburl", value);
        return this;
    }

    /**
     * A boxed Long, so size may be stored as null.
     */
    public FontContentValues putSize(Long value) {
        mContentValues.put("size", value);
        return this;
    }

    public FontContentValues putLocale(String value) {
        if (value == null)
            throw new IllegalArgumentException("value for locale must not be null");
        mContentValues.put("locale", value);
        return this;
    }

    public FontContentValues putType(String value) {
        if (value == null)
            throw new IllegalArgumentException("value for type must not be null");
        mContentValues.put("type", value);
        return this;
    }

    public FontContentValues putLabel(String value) {
        mContentValues.put("label", value);
        return this;
    }
}
