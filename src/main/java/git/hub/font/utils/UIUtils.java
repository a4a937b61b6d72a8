/*
 * Collects small UI helpers: a layout flag from resources, accessibility hiding, message bars
 * styled by a numeric code, dialogs that move onto the main thread before showing, a root reboot
 * flow, and system bar coloring. The reboot dialog's OK button runs the private shell and reboot
 * steps, and each failure is reported through showAlert.
 */
package git.hub.font.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import git.hub.font.paid.R;
import git.hub.font.x.utils.RootUtil;

import java.util.LinkedList;
import java.util.List;

public class UIUtils {

  public static boolean hasTwoPanel(Context ctx) {
    return ctx.getResources().getBoolean(R.bool.two_panel);
  }

  /**
   * Removes the view from touch, focus and spoken description; the API 16 check guards
   * setImportantForAccessibility, which earlier versions lack.
   */
  @SuppressLint("NewApi")
  public static void setAccessibilityIgnore(View view) {
    view.setClickable(false);
    view.setFocusable(false);
    view.setContentDescription("");

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
  }

  /**
   * Builds Crouton bars instead of platform toasts. The duration argument picks a style, not a
   * time: 200 is CONFIRM, 300 is INFO, and 100 or any other value is ALERT.
   */
  public static class Toast {

    public static Crouton makeText(Activity context, int resId, int duration) {
      // Shows the bar inside the fragment_container view by default.
      return Toast.makeText(context, resId, duration, R.id.fragment_container);
    }

    public static Crouton makeText(Activity context, int resId, int duration, int containerId) {
      Style style;
      switch (duration) {
        case 200:
          style = Style.CONFIRM;
          break;
        case 300:
          style = Style.INFO;
          break;
        case 100:
        default:
          style = Style.ALERT;
      }
      // Passing -1 skips the container and leaves placement to Crouton's default.
      if (containerId != -1) {
        return Crouton.makeText(context, resId, style, containerId);
      }
      return Crouton.makeText(context, resId, style);
    }

    public static Crouton makeText(Activity context, String text, int duration) {
      Style style;
      switch (duration) {
        case 200:
          style = Style.CONFIRM;
          break;
        case 300:
          style = Style.INFO;
          break;
        case 100:
        default:
          style = Style.ALERT;
      }
      return Crouton.makeText(context, text, style);
    }
  }

  /**
   * Off the main thread it posts itself through runOnUiThread, and that repeated call then builds
   * the dialog; any exception from building or showing is printed and dropped.
   */
  public static void showAlert(final Activity activity, final String result) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          showAlert(activity, result);
        }
      });
    } else {

      try {
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setMessage(result)
            .setPositiveButton(android.R.string.ok, null)
            .create();
        dialog.show();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * Uses the same main-thread hop as showAlert; only the positive button triggers a reboot.
   */
  public static void showRebootAlert(final Activity ctx, final String text){
    if (Looper.myLooper() != Looper.getMainLooper()) {
      ctx.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showRebootAlert(ctx, text);
        }
      });
    } else {
      new MaterialDialog.Builder(ctx)
          .title(R.string.reboot_dialog_title)
          .content(text)
          .positiveText(android.R.string.ok)
          .negativeText(android.R.string.cancel)
          .callback(new MaterialDialog.SimpleCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
              reboot(ctx);
            }
          })
          .build()
          .show();
    }
  }

  /**
   * Returns false and shows the root_failed alert when the shell cannot start.
   */
  private static boolean startShell(Activity activity,RootUtil root){
    boolean success = true;
    if (!root.startShell()) {
      success = false;
      UIUtils.showAlert(activity, activity.getString(R.string.root_failed));
    }
    return success;
  }

  /**
   * Runs reboot through the busybox helper only after the shell starts; any non-zero result shows
   * the reboot_failed alert.
   */
  private static void reboot(Activity activity){
    RootUtil root = new RootUtil();
    if (startShell(activity,root)) {
      List<String> forErrMessage = new LinkedList<String>();
      String reboot = "reboot";
      int rebootResult = root.executeWithBusybox(reboot,forErrMessage);
      if (rebootResult != 0) {
        UIUtils.showAlert(activity, activity.getString(R.string.reboot_failed));
      }
    }
  }

  public static boolean hasLollipop() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  /**
   * On Lollipop and later the window colors both bars directly. Earlier versions use
   * SystemBarTintManager, which is skipped in landscape when enable_system_bar is false.
   */
  @SuppressLint("NewApi")
  public static void initSystemBarTint(Activity activity) {
    int color = ThemeUtil.getThemeColor(activity, R.attr.system_bar_color);

    if (hasLollipop()) {
      activity.getWindow().setNavigationBarColor(color);
      activity.getWindow().setStatusBarColor(color);
    } else {
      if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
          !activity.getResources().getBoolean(R.bool.enable_system_bar)) {
        return;
      }
      SystemBarTintManager tintManager = new SystemBarTintManager(activity);
      tintManager.setStatusBarTintEnabled(true);
      tintManager.setNavigationBarTintEnabled(true);
      tintManager.setTintColor(color);
      // set a custom navigation bar drawable
      ColorDrawable drawable = new ColorDrawable(color);
      // One drawable instance serves both the status and navigation bar tints.
      tintManager.setNavigationBarTintDrawable(drawable);
      tintManager.setStatusBarTintDrawable(drawable);
    }
  }
}
