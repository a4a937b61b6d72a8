package git.hub.font.installer;

import android.app.Activity;

import git.hub.font.pref.Pref;

/**
 * Picks the installer for the install type set in the settings (font_install_type); expert mode
 * overrides it. Installers keep state, so every call gives a new one.
 */
public class InstallerFactory {

    public static Installer getInstaller(Activity activity) {
        // Checked first, so expert mode overrides every install type.
        if (Pref.isExpertModeApp(activity)) {
            return new ExpertsInstaller();
        }
        // 2, 3 and 4 pick the special installers; any other value gives NormalInstaller.
        switch (Pref.getInstallerMode(activity)) {
            case 2:
                return new MarshMallowInstaller();
            case 3:
                return new SamsungRootInstaller();
            case 4:
                return new HuaweiInstaller();
            default:
                return new NormalInstaller();
        }
    }
}
