/*
 * Builds the app-wide objects once in onCreate and hands them out through the static instance,
 * which every screen reads with getInstance. onCreate wires the preferences into the session (the
 * saved user, or a fresh User), starts Melvarel from string resources, then starts the APK update
 * check, the navigation load and the rating count. It also registers a lifecycle tracker that
 * counts returns from the background. needsRetryAuth combines the session, the cookie manager and
 * the auth timestamp to decide when the web session must be renewed, and the analytics methods
 * only write to the log.
 */
package com.jaltatia;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.jaltatia.models.Navigation;
import com.jaltatia.models.SessionManager;
import com.jaltatia.models.User;
import com.jaltatia.rating.RatingAppManager;
import com.jaltatia.repositories.CoverImageRepository;
import com.jaltatia.rest.RestClient;
import com.jaltatia.rest.responses.NavigationInfoResponse;
import com.jaltatia.rest.responses.ResponseRest;
import com.jaltatia.shop.ShopWebView;
import com.jaltatia.utils.CdlCookieManager;
import com.jaltatia.utils.LogUtil;
import com.jaltatia.utils.SharedPreferencesClient;
import com.jaltatia.utils.UpdateApkManager;
import com.melvarel.sdk.SMManager;
import com.melvarel.sdk.SMRemoteMessageDisplayType;
import com.melvarel.sdk.SMSettings;
import com.squareup.otto.Bus;
import com.talrenix.MainApplication;
import com.talrenix.R;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The application of the shop screens: holds the bus, the REST client, the session and the
 * preferences, and starts the navigation info, the APK update steps, the rating count and Melvarel.
 */
public class CDLApplication extends MainApplication {

    /** The shop's web session is renewed after this time. */
    private static final long SESSION_LIFETIME_MILLIS = 30 * 60 * 1000L;

    /**
     * Assigned in onCreate; getInstance returns null until onCreate has run.
     */
    private static CDLApplication instance;

    private Bus bus;
    private SharedPreferencesClient sharedPreferencesClient;
    private RestClient restClient;
    private SessionManager sessionManager;
    private CdlCookieManager cdlCookieManager;
    private CoverImageRepository coverImageRepository;
    /**
     * Holds whatever setWebViewInstance last stored, and stays null until a screen stores one.
     */
    private ShopWebView webViewInstance;

    public static CDLApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other objects are built, so code run from the later steps can
        // already reach the application through getInstance.
        instance = this;
        bus = new Bus();
        sharedPreferencesClient = new SharedPreferencesClient(this);
        restClient = new RestClient(getString(R.string.cdl_rest_base_url));
        // Uses the user saved in the preferences when there is one, otherwise a new User, so the
        // session always starts with a user object.
        sessionManager = new SessionManager(sharedPreferencesClient.loadUser().or(new User()));
        cdlCookieManager = new CdlCookieManager(this);
        coverImageRepository = new CoverImageRepository(getString(R.string.cdl_cover_base_url), getString(R.string.cdl_cover_token));

        // Every Melvarel setting comes from a string resource; GoogleApplicationId takes the push
        // sender id.
        SMSettings settings = new SMSettings();
        settings.WebServiceUrl = getString(R.string.cdl_melvarel_url);
        settings.ClientId = getString(R.string.cdl_melvarel_client_id);
        settings.PrivateKey = getString(R.string.cdl_melvarel_private_key);
        settings.GoogleApplicationId = getString(R.string.gcm_defaultSenderId);
        // The shop screens are no SMBaseActivity, whose receiver Automatic needs in the foreground:
        // a push that comes while a screen is in front is posted as a notification.
        settings.RemoteMessageDisplayType = SMRemoteMessageDisplayType.Notification;
        SMManager.getInstance().start(settings, this);
        // Melvarel is started in every case, and its notifications are switched off afterwards
        // when the preferences say the user turned them off.
        if (!sharedPreferencesClient.isNotificationsEnabled()) {
            SMManager.getInstance().disableNotifications();
        }

        UpdateApkManager.updateIfNeeded(this);
        // Runs after the session exists, because loadNavigationInfo writes its list into the
        // session.
        loadNavigationInfo();
        // false marks the app launch; BackgroundTracker calls track(true) for each later return
        // from the background.
        RatingAppManager.track(false);
        registerActivityLifecycleCallbacks(new BackgroundTracker());
    }

    private void loadNavigationInfo() {
        // The saved list goes into the session first, so the menu has data before the request
        // answers; the value is null when nothing was saved.
        sessionManager.setNavigationList(sharedPreferencesClient.loadNavigationInfo().orNull());
        // The call is asynchronous. On success the fresh list replaces the session's and is saved
        // for the next start; on failure the saved list stays and only a warning is logged.
        restClient.getNavigationInfo(new Callback<ResponseRest<NavigationInfoResponse>>() {
            @Override
            public void success(ResponseRest<NavigationInfoResponse> response, Response raw) {
                ArrayList<Navigation> navigations = response.getBody().getNavigationList();
                sessionManager.setNavigationList(navigations);
                sharedPreferencesClient.saveNavigationInfo(navigations);
            }

            @Override
            public void failure(RetrofitError error) {
                LogUtil.w("Navigation info not loaded", error);
            }
        });
    }

    public Bus getBus() { return bus; }

    public RestClient getRestClient() { return restClient; }

    public SessionManager getSessionManager() { return sessionManager; }

    public CdlCookieManager getCdlCookieManager() { return cdlCookieManager; }

    public SharedPreferencesClient getSharedPreferencesClient() { return sharedPreferencesClient; }

    public CoverImageRepository getCoverImageRepository() { return coverImageRepository; }

    public ShopWebView getWebViewInstance() { return webViewInstance; }

    public void setWebViewInstance(ShopWebView webView) { webViewInstance = webView; }

    /** A logged user whose web session is missing or older than its lifetime. */
    public boolean needsRetryAuth() {
        // Example: a logged user with a cached cookie whose last auth was 31 minutes ago gives
        // 1,860,000 > 1,800,000 ms, so the result is true. A user who is not logged always gets
        // false.
        return sessionManager.isUserLogged()
                && (cdlCookieManager.getCachedSessionCookie() == null
                || System.currentTimeMillis() - sharedPreferencesClient.getTimestampAuth() > SESSION_LIFETIME_MILLIS);
    }

    public boolean isConnected() {
        // getActiveNetworkInfo returns null when there is no network, which counts as not
        // connected.
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Screens and events are only written to the log under the Analytics tag; nothing else is done
     * with them.
     */
    public void postScreen(String screen) {
        LogUtil.i("Analytics", "screen " + screen);
    }

    public void postEvent(String event, String value) {
        LogUtil.i("Analytics", "event " + event + ": " + value);
    }

    public void postErrorEvent(String event, String value) {
        LogUtil.w("Analytics", "error " + event + ": " + value);
    }

    public String getAffiliateCode() {
        return getString(R.string.cdl_affiliate_code);
    }

    public static String getSuffixUserAgent() {
        // Reads through the static instance, so onCreate must already have run.
        return instance.getString(R.string.cdl_user_agent_suffix);
    }

    /** Counts a return from the background as a start for the rating popup. */
    private static class BackgroundTracker implements ActivityLifecycleCallbacks {
        /**
         * Counts activities that were started and not yet stopped; zero means none is visible.
         */
        private int started;
        private boolean wentToBackground;

        @Override public void onActivityStarted(Activity activity) {
            // The post-increment compares the count from before this start, so only the step from
            // 0 to 1 counts, and only after a stop has brought the count to zero. The launch
            // itself is therefore not tracked a second time.
            if (started++ == 0 && wentToBackground) {
                RatingAppManager.track(true);
            }
        }

        @Override public void onActivityStopped(Activity activity) {
            // Once set, wentToBackground stays true, so every later step from 0 to 1 counts as a
            // return.
            if (--started == 0) {
                wentToBackground = true;
            }
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }
}
