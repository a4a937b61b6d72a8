/*
 * Declares the three operations each installer provides: a pre-install check, the install, and
 * restore.
 */
package git.hub.font.installer;

import android.app.Activity;

import git.hub.font.x.adapter.Download;

public interface Installer {
   void install(Activity context, Download download);
   boolean onPreInstall(Activity context, Download download);
   void restore(Activity context);
}
