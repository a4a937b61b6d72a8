/*
 * Downloads a JSON index of update packages and, for each entry whose time Pref.needUpdate
 * accepts, fetches its zip archive. Each JSON file in the archive can list font ids to delete and
 * rows to insert. The deletes run first, then the rows are collected in mUpdateValues by
 * insertFont and written at once by bulkInsert. The package time is saved with Pref only after
 * that batch has been written. Errors are logged and swallowed at each level, so one bad entry or
 * archive does not stop the others.
 */
package git.hub.font.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import git.hub.font.pref.Pref;
import git.hub.font.provider.font.FontColumns;
import git.hub.font.provider.font.FontContentValues;
import git.hub.font.provider.font.FontSelection;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadDataService extends IntentService {

    public LoadDataService() {
        super("LoadDataService");
    }


    /**
     * Shared batch buffer: insertFont fills it and bulkInsert flushes it. It is cleared before
     * each JSON entry so rows from an earlier entry are not inserted again.
     */
    private List<ContentValues> mUpdateValues = new ArrayList<>();

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            URL url = new URL("http://updates.example/root/u.json");
            InputStream is = url.openStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                // Lines are joined without newlines, which JSON parsing tolerates because newlines
                // are only whitespace between tokens.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                // Closes the reader before the raw stream, even if a read throws.
                closeQuietly(br, is);
            }
            JSONArray array = new JSONArray(sb.toString());
            if (array == null || array.length() == 0) {
                return;
            }
            // Each element has its own try, so a malformed entry is logged and the loop moves on
            // to the next.
            for (int i = 0, c = array.length(); i < c; i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    // getLong throws when "u" is missing, so such an entry is skipped rather than
                    // treated as time 0.
                    long updateTime = obj.getLong("u");
                    if (Pref.needUpdate(updateTime)) {
                        String dataUrl = obj.getString("a");
                        updateData(dataUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateData(String url) {
        // The "http" prefix test also admits https URLs; anything else is ignored silently.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            try {
                URL updateUrl = new URL(url);
                InputStream is = updateUrl.openStream();
                ZipInputStream zis = new ZipInputStream(is);
                try {
                    ZipEntry entry;
                    while ((entry = zis.getNextEntry()) != null) {
                        // Archive entries whose names do not end in "json" are passed over, and
                        // getNextEntry skips their bytes.
                        if (entry.getName().endsWith("json")) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            try {
                                // read() returns -1 at the end of the current entry, not at the
                                // end of the archive, so this copies exactly one file.
                                for (int b = zis.read(); b != -1; b = zis.read()) {
                                    baos.write(b);
                                }
                                zis.closeEntry();
                            } finally {
                                baos.close();
                            }
                            String jsonTxt = baos.toString("UTF-8");
                            JSONObject jsonObject = new JSONObject(jsonTxt);
                            // optLong gives 0 when upTime is absent, and that value then goes to
                            // Pref.needUpdate.
                            long upTime = jsonObject.optLong("upTime");
                            if (Pref.needUpdate(upTime)) {
                                String delete = jsonObject.optString("delete");
                                if (!TextUtils.isEmpty(delete)) {
                                    deleteFonts(delete);
                                }
                                // getJSONArray throws if "infos" is missing; the catch below then
                                // logs it, so no rows are inserted and the stored time is not
                                // advanced.
                                JSONArray array = jsonObject.getJSONArray("infos");
                                mUpdateValues.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    insertFont(object);
                                }

                                // Storing the time only after the batch is written means an
                                // exception during insertion leaves the previous time in place.
                                bulkInsert();
                                Pref.setUpdateTime(upTime);
                            } else {
                                // data is already up to date, stop reading further entries
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("FileLoader", "Unzip exception", e);
                } finally {
                    closeQuietly(zis);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips a null array and null elements, and ignores IOException from each close, so a failure
     * on one still lets the rest be closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * An empty batch makes no provider call; otherwise toArray fills the presized array and all
     * rows go in one bulkInsert.
     */
    private void bulkInsert() {
        if (!mUpdateValues.isEmpty()) {
            ContentValues[] values = new ContentValues[mUpdateValues.size()];
            values = mUpdateValues.toArray(values);
            getContentResolver().bulkInsert(FontColumns.CONTENT_URI, values);
        }
    }

    /**
     * Turns a comma-separated id list such as "12, 15" into [12, 15] (each piece is trimmed) and
     * deletes the matching font rows. A piece that is not a number leaves its slot at the default
     * 0.
     */
    private void deleteFonts(String delete) {
        String[] fids = delete.split(",");
        if (fids != null) {
            long[] id = new long[fids.length];
            for (int i = 0; i < fids.length; i++) {
                try {
                    id[i] = Long.valueOf(fids[i].trim());
                } catch (NumberFormatException e) {
                }
            }
            FontSelection where = new FontSelection();
            where.fid(id);
            getContentResolver().delete(FontColumns.CONTENT_URI, where.sel(), where.args());
        }
    }

    /**
     * Maps one JSON object to a font row, with "id" going to fid and "userDesc" to userdesc.
     * Missing keys become "" through optString or 0 through optLong and optInt, so the non-null
     * setters never throw here.
     */
    protected void insertFont(JSONObject font) {
        FontContentValues values = new FontContentValues();
        values.putFid(font.optLong("id"))
                .putLocale(font.optString("locale"))
                .putName(font.optString("name"))
                .putPurl(font.optString("purl"))
                .putSize(font.optLong("size"))
                .putThumburl(font.optString("thumburl"))
                .putType(font.optString("type"))
                .putUrl(font.optString("url"))
                .putUser(font.optString("user"))
                .putLabel(font.optString("label"))
                .putUserdesc(font.optString("userDesc"))
                .putVersion(font.optInt("version"));
        mUpdateValues.add(values.values());
    }
}
