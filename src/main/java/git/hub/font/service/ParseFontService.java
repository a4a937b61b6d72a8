/*
 * Handles a finished download: it finds the matching download row, unzips the downloaded archive
 * into Chinese and English TTF files according to the row's locale, and then sets the row's status
 * to 5. The row is found by the DownloadManager id extra, or by the intent's data URI when no id
 * is given. If the downloaded file is missing, the row is deleted instead.
 */
package git.hub.font.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import git.hub.font.provider.download.DownloadColumns;
import git.hub.font.provider.download.DownloadContentValues;
import git.hub.font.provider.download.DownloadCursor;
import git.hub.font.provider.download.DownloadSelection;
import git.hub.font.utils.Tools;

import java.io.File;
import java.io.IOException;

public class ParseFontService extends IntentService {

    public ParseFontService() {
        super("ParseFontService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 means the intent carried no download id extra.
        long downid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        final String[] projections = new String[]{
                "_id",
                "url",
                "name",
                "locale"
        };
        Uri downUri = intent.getData();
        Cursor cursor = null;
        // With no id, the intent data URI must point at the row; if there is neither, there is
        // nothing to process.
        if (downid == -1) {
            if (downUri == null) {
                return;
            }
            cursor = getContentResolver().query(downUri, projections, null, null, null);
        } else {
            DownloadSelection where = new DownloadSelection();
            where.downid(downid);
            cursor = getContentResolver().query(DownloadColumns.CONTENT_URI, projections,
                    where.sel(), where.args(), null);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                DownloadCursor downloadCursor = new DownloadCursor(cursor);
                String url = downloadCursor.getUrl();
                String locale = downloadCursor.getLocale();
                long uid = downloadCursor.getId();
                // Rebuilds the row URI from _id, so the later delete or update hits exactly this
                // row whichever query path found it.
                downUri = ContentUris.withAppendedId(DownloadColumns.CONTENT_URI, uid);
                File file = Tools.getDownloadFilePath(url);
                // A row whose file no longer exists is removed rather than left pointing at
                // nothing.
                if (!file.exists()) {
                    downloadCursor.close();
                    getContentResolver().delete(downUri, null, null);
                    return;
                }
                File enFile = Tools.getEnTTFFile(url);
                File zhFile = Tools.getZhTTFFile(url);
                try {
                    // If unzip throws IOException, the status update is skipped, and the finally
                    // block still closes the cursor.
                    Tools.unzip(file.getAbsolutePath(), zhFile.getAbsolutePath(), enFile.getAbsolutePath(), locale);
                    DownloadContentValues values = new DownloadContentValues();
                    values.putStatus(5);
                    getContentResolver().update(downUri, values.values(), null, null);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    downloadCursor.close();
                }
            } else {
                // An empty result still has its cursor closed here, because the wrapper was never
                // created.
                cursor.close();
            }
        }
    }

}
