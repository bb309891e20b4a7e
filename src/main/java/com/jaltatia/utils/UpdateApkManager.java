/*
 * Runs one-off migration steps when the installed version code is higher than the one last saved
 * in preferences, then records the current code. Steps are keyed by the stored version, so an
 * upgrade across several thresholds runs every matching step in order.
 */
package com.jaltatia.utils;

import android.content.Context;

import com.jaltatia.CDLApplication;
import com.jaltatia.jobs.LoginTask;
import com.jaltatia.models.User;

public class UpdateApkManager {

    private static void onUpgradeApk(int storedVersion, boolean isUserLogged, CDLApplication app) {
        // Each threshold is checked on its own: a stored 60 runs both blocks, while a stored 65
        // runs only the second.
        if (storedVersion < 63) {
            LogUtil.i("Apply update < 63: clear sim serial preferences");
            app.getSharedPreferences(SharedPreferencesClient.CDL_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().remove("ss").apply();

            if (isUserLogged) {
                LogUtil.i("Apply update < 63: login melvarel");
                User user = app.getSessionManager().getUser();
                LoginTask.trackLoginMelvarel(user.getEmail(), user.getId());
            }
        }

        if (storedVersion < 68) {
            LogUtil.i("Apply update < 68: clear old navigation info shared preferences");
            app.getSharedPreferencesClient().clearNavigationInfo();
        }
    }



    public static void updateIfNeeded(CDLApplication app) {

        boolean isUserLogged = app.getSessionManager().isUserLogged();

        // Only an install that already has the tutorial key is treated as an update; otherwise no
        // step runs and the current version is just saved.
        boolean isUpdate = app.getSharedPreferencesClient().hasKeyTutorial();

        int oldAppVersionCode = app.getSharedPreferencesClient().getPrefsAppVersion();

        if ((isUpdate) && (Utils.getAppVersionCode() > oldAppVersionCode)) {
            try {
                LogUtil.i("Upgrade apk from " + oldAppVersionCode + ". Session started: " + isUserLogged );
                onUpgradeApk(oldAppVersionCode, isUserLogged, app);
            } catch (Throwable throwable) {
                LogUtil.e("Fail upgrade apk from " + oldAppVersionCode + ". Session started: " + isUserLogged, throwable);
            }
        }
        // Saved even when a step threw, so failed steps are not retried on the next launch.
        app.getSharedPreferencesClient().saveToPrefsAppVersion();
    }
}
