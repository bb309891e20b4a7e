/*
 * Decides when to show an in-app rating prompt by keeping start counters, a start date, the
 * version being rated and the user's answer in the default SharedPreferences. track is called on
 * app starts and on returns from background, and it sets an enable flag once a counter reaches its
 * threshold or enough days have passed since the start date. showPopup reads that flag, places a
 * RatingFragment in the activity's rating container and removes the flag. The fragment reports
 * back through userDidDismiss, userDidRateSatisfied and trackUserDidRate, and track resets all of
 * this state when it sees a higher version code.
 */
package com.jaltatia.rating;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import android.widget.Toast;

import com.jaltatia.CDLApplication;
import com.jaltatia.utils.LogUtil;
import com.jaltatia.utils.Utils;
import com.talrenix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RatingAppManager {

    //General tags
    private static final String LOG_TAG = "RatingAppManager";
    /**
     * The start date is written and parsed back with this one pattern, so both sides must keep it.
     */
    private static final String PATTERN_DATE = "dd-MM-yyyy";
    public static final String FRAGMENT_TAG = "FRAGMENT_TAG";

    // Setup
    private static final int DAYS_TO_ASK = 14;
    /**
     * After a reset the counter is already 1, so the flag is enabled on the third tracked cold
     * start: 1, then 2, then 3 >= 3.
     */
    private static final int START_COUNT = 3; //app start count
    /**
     * The background counter grows on every tracked event, cold starts included, so the seventh
     * event (1 after reset, then six more) reaches it.
     */
    private static final int START_BACKGROUND_COUNT = 7; //app background start count

    //Shared preferences tags
    private static final String TAG_ENABLE_POPUP = "enable_popup_rating";
    private static final String TAG_START_COUNT = "app_start_count";
    private static final String TAG_START_BACKGROUND_COUNT = "app_start_background_count";
    /**
     * A stored value of 0 means setup has never run for any version.
     */
    private static final String TAG_VERSION_TO_RATE = "version_to_rate";
    private static final String TAG_USER_DID_RATE = "user_did_rate";
    private static final String TAG_USER_DID_DISMISS = "user_did_dismiss";
    private static final String TAG_START_DATE = "app_start_date";

    private RatingAppManager() {
        super();
    }

    /**
     * Track logic to display rating report popup
     *
     * @param fromBackground - If the count comes from background. Entering in app from background
     *                       not count the same if would be a new app start
     */
    public static void track(final boolean fromBackground) {
        LogUtil.d(LOG_TAG, "Config. Days: " + DAYS_TO_ASK + ". Count: " + START_COUNT + ". Background count: " + START_BACKGROUND_COUNT);
        LogUtil.i(LOG_TAG, "Track from background: " + fromBackground);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CDLApplication.getInstance());
        SharedPreferences.Editor editor = prefs.edit();

        final int currentVersionCode = Utils.getAppVersionCode();
        final int versionToRate = prefs.getInt(TAG_VERSION_TO_RATE, 0);

        final boolean isFirstTime = (versionToRate == 0);
        // A downgrade, where the stored version is above the current one, is neither first time
        // nor new version and falls through to the other branches.
        final boolean isNewVersion = versionToRate < currentVersionCode && versionToRate > 0;
        final boolean didUserRated = prefs.getBoolean(TAG_USER_DID_RATE, false);
        final boolean didUserDismiss = prefs.getBoolean(TAG_USER_DID_DISMISS, false);

        if (isFirstTime) {
            LogUtil.i(LOG_TAG, "Initial setup");
            resetStatus(editor, currentVersionCode);
        } else if (isNewVersion) {
            LogUtil.i(LOG_TAG, "Is new version");
            resetStatus(editor, currentVersionCode);
        } else if (didUserRated) {
            LogUtil.i(LOG_TAG, "User already did rate");
        } else if (didUserDismiss) {
            LogUtil.i(LOG_TAG, "User did dismiss");
            // A dismissed user gets the flag forced to false on every track call, and the counters
            // are not advanced.
            editor.putBoolean(TAG_ENABLE_POPUP, false);
        } else {
            int startCount = prefs.getInt(TAG_START_COUNT, 0);
            int startBackgroundCount = prefs.getInt(TAG_START_BACKGROUND_COUNT, 0);
            //start count
            if (!fromBackground) {
                startCount++;
                editor.putInt(TAG_START_COUNT, startCount);
            }

            //start background count
            startBackgroundCount++;
            editor.putInt(TAG_START_BACKGROUND_COUNT, startBackgroundCount);

            boolean isCountReached = startCount >= START_COUNT;
            LogUtil.i(LOG_TAG, "Count: " + startCount + " of " + START_COUNT);

            boolean isBackgroundCountReached = startBackgroundCount >= START_BACKGROUND_COUNT;
            LogUtil.i(LOG_TAG, "Background count: " + startBackgroundCount + " of " + START_BACKGROUND_COUNT);

            String appStartDate = prefs.getString(TAG_START_DATE, null);
            boolean isDaysReached = checkIfDateExpired(appStartDate);
            LogUtil.i(LOG_TAG, "Checking start date " + appStartDate + ". Days reached? " + isDaysReached);

            // Any one of the three conditions is enough. This branch only ever sets the flag to
            // true; it is cleared by showPopup or the dismiss branch.
            if ((isCountReached || isBackgroundCountReached || isDaysReached)) {
                editor.putBoolean(TAG_ENABLE_POPUP, true);
            }
        }
        // All edits from whichever branch ran are written together and asynchronously.
        editor.apply();
    }

    public static void showPopup(@NonNull Activity activity, final boolean checkConditions){
        final boolean enabled = PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(TAG_ENABLE_POPUP, false);
        // With checkConditions false the flag is ignored, but a connection is still required.
        if ((enabled || !checkConditions) && CDLApplication.getInstance().isConnected()){
            LogUtil.i(LOG_TAG, "Show rate dialog");

            final RatingFragment fragment = new RatingFragment();
            final FragmentTransaction tr = activity.getFragmentManager()
                    .beginTransaction();
            // The activity layout must contain a container with this id. FRAGMENT_TAG lets callers
            // find the shown fragment later.
            tr.replace(R.id.fragment_rating, fragment, FRAGMENT_TAG);
            tr.commit();

            // The flag is removed once shown, so later calls skip the dialog until track enables
            // it again.
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit().remove(TAG_ENABLE_POPUP).apply();
        }else{
            LogUtil.i(LOG_TAG, "Dialog skipped");
        }
    }

    static void userDidDismiss(){
        LogUtil.i(LOG_TAG, "User did dismiss");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CDLApplication.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(TAG_USER_DID_DISMISS, true);
        // The counters are zeroed so that counting does not resume from old values after a new
        // version resets the dismissal.
        editor.putInt(TAG_START_COUNT, 0);
        editor.putInt(TAG_START_BACKGROUND_COUNT, 0);
        editor.apply();
    }

    /**
     * Returns true when connected, after opening the store and recording the rating. When offline
     * it returns false, shows a toast and records nothing.
     */
    static boolean userDidRateSatisfied(@NonNull Activity activity){
        LogUtil.i(LOG_TAG, "User did rate satisfied");
        boolean closeFragment = false;
        //try to go play store
        if (CDLApplication.getInstance().isConnected()){
            final String appPackageName = activity.getPackageName();
            try {
                // The market scheme is tried first. If no app handles it, the web store page is
                // opened instead.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException e) {
                LogUtil.w(e.getLocalizedMessage());
                activity.startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            trackUserDidRate();
            closeFragment = true;
        }else{
            Toast.makeText(activity, R.string.necesita_conexion, Toast.LENGTH_SHORT).show();
            LogUtil.w("Fail to redirect to google play, there is no connection");
        }
        return closeFragment;
    }

    static void trackUserDidRate(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CDLApplication.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(TAG_USER_DID_RATE, true);
        editor.apply();
    }

    /**
     * Set default values
     *
     * @param editor - preferences editor
     */
    private static void resetStatus(SharedPreferences.Editor editor, int version) {
        if (editor != null) {
            LogUtil.d(LOG_TAG, "Reset status");
            //Clean status
            editor.remove(TAG_USER_DID_RATE);
            editor.remove(TAG_USER_DID_DISMISS);
            // 1st time is counted
            editor.putInt(TAG_START_COUNT, 1);
            editor.putInt(TAG_START_BACKGROUND_COUNT, 1);
            // Initial setup
            editor.putInt(TAG_VERSION_TO_RATE, version);
            // The date string is read back by checkIfDateExpired to measure elapsed days.
            editor.putString(TAG_START_DATE, Utils.getCurrentDateString(PATTERN_DATE));
        }
    }

    /**
     * A null date yields false. An unparsable date leaves the start at 0 (the epoch), so the
     * difference is huge and the result is true.
     */
    private static boolean checkIfDateExpired(final String appStartDate) {
        boolean result = false;

        if (appStartDate != null) {
            long diffInMilliseconds = 0;
            // A fixed locale keeps parsing independent of the device's default locale.
            SimpleDateFormat df = new SimpleDateFormat(PATTERN_DATE, new Locale("es", "ES"));
            try {
                Date startDate = df.parse(appStartDate);
                diffInMilliseconds = startDate.getTime();
            } catch (ParseException e) {
                LogUtil.e(e);
            }

            Date now = new Date();
            long nowMilli = now.getTime();
            long diff = nowMilli - diffInMilliseconds;

            // 14 * 24 * 60 * 60 * 1000L = 1,209,600,000 ms. The parsed date is at midnight, so
            // days are counted from the start of the stored day.
            if (diff > DAYS_TO_ASK * 24 * 60 * 60 * 1000L) {
                result = true;
            }
        }
        return result;
    }
}
