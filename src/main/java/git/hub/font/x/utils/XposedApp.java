/*
 * Static holder for one App; getInstance returns null until setApp is called.
 */
package git.hub.font.x.utils;

import git.hub.font.App;

public class XposedApp {

    static App sApp;

    public static void setApp(App sApp) {
        XposedApp.sApp = sApp;
    }

    public static App getInstance() {
        return sApp;
    }
}
