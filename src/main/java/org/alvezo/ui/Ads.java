/*
 * Ad and update hooks that do nothing: createAdView returns null and the other methods have empty
 * bodies.
 */
package org.alvezo.ui;

import android.app.Activity;
import android.view.View;

public class Ads {
    public static View createAdView(Activity activity) {
        return null;
    }

    public static long sAdStartId = -3111;

    public static void checkUpdate(Activity activity) {

    }

    public static void onClickAd(Activity activity, String flag, String pkg) {

    }
}
