/*
 * Reacts to DownloadManager broadcasts. On completion it sets the matching download row to status
 * 3 and then starts ParseFontService with the download id.
 */
package git.hub.font;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import git.hub.font.provider.download.DownloadContentValues;
import git.hub.font.provider.download.DownloadSelection;
import git.hub.font.service.ParseFontService;

public class DownloadReceiver extends BroadcastReceiver {
	public DownloadReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
			// notification clicks are ignored
		} else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// -1 is the default when the id extra is absent; no row is touched and no service
			// starts.
			if (id != -1) {
				DownloadSelection s = new DownloadSelection();
				s.downid(id);
				DownloadContentValues v = new DownloadContentValues();
				v.putStatus(3);
				// The row is marked finished before the parse service is started.
				v.update(context.getContentResolver(), s);
				Intent parse = new Intent(context, ParseFontService.class);
				parse.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
				context.startService(parse);
			}
		}
	}
}
