/*
 * Hosts the shop's web view and the screen around it: a navigation drawer, an action bar menu with
 * a cart badge, a login bar and a progress bar. Page loads go through loadUrl, which may first run
 * an AuthTask and then reload the stored URL once an AuthTaskFinishedEvent arrives. Otto bus
 * subscriptions, active from onCreate until onDestroy, connect this screen to session checks, cart
 * updates, loading progress, connectivity loss and drawer clicks. A network broadcast receiver,
 * registered in onResume and removed in onPause, retries the last failed URL when the connection
 * returns. While the fragment tagged "FRAGMENT_TAG" is present, URL and action loads are ignored.
 */
package com.jaltatia.activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatia.CDLApplication;
import com.jaltatia.events.AuthTaskFinishedEvent;
import com.jaltatia.events.ConnectivityLostEvent;
import com.jaltatia.events.DrawerMenuItemClickEvent;
import com.jaltatia.events.LoadUrlEvent;
import com.jaltatia.events.LoadingProgressChangedEvent;
import com.jaltatia.events.LoginTaskFinishedEvent;
import com.jaltatia.events.NewProductAddedEvent;
import com.jaltatia.events.OpenActivityEvent;
import com.jaltatia.events.UpdatedShoppingCartEvent;
import com.jaltatia.events.UrlChangedEvent;
import com.jaltatia.fragments.DrawerMenuFragment;
import com.jaltatia.fragments.SearchFragment;
import com.jaltatia.geolocation.LocationHelper;
import com.jaltatia.jobs.AuthTask;
import com.jaltatia.jobs.CheckSessionTask;
import com.jaltatia.models.SessionManager;
import com.jaltatia.models.User;
import com.jaltatia.rating.RatingAppManager;
import com.jaltatia.rating.RatingFragment;
import com.jaltatia.rest.RestClient;
import com.jaltatia.rest.responses.CheckSessionResponse;
import com.jaltatia.shop.ShopWebView;
import com.jaltatia.utils.ActionBarMenuHelper;
import com.jaltatia.utils.CustomDialogFragment;
import com.jaltatia.utils.LogUtil;
import com.jaltatia.utils.TalrenixInteractionUtils;
import com.google.common.base.Optional;
import com.melvarel.sdk.SMManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.talrenix.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class ShopActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Progress value that makes the progress bar visible in onProgressChanged; LOADING_FINISHED
     * (101) is the value that hides it.
     */
    public static final int LOADING_STARTED = 3;
    /**
     * Intent extra holding a URL for onResume to load; it takes precedence over
     * EXTRA_OPEN_WITH_ACTION and is removed once handled.
     */
    public static final String EXTRA_OPEN_WITH_URL = "EXTRA_OPEN_WITH_URL";
    public static final String EXTRA_OPEN_WITH_ACTION = "EXTRA_OPEN_WITH_ACTION";
    public static final int LOADING_FINISHED = 101;

    /**
     * App-wide singletons fetched once per activity instance; the bus, REST client and session
     * manager are shared with the tasks started here.
     */
    private final CDLApplication app = CDLApplication.getInstance();
    private final Bus bus = CDLApplication.getInstance().getBus();
    private final NavigationControllerDelegate navigationControllerDelegate = new NavigationControllerDelegate();
    private final RestClient restClient = CDLApplication.getInstance().getRestClient();
    private final SessionManager sessionManager = CDLApplication.getInstance().getSessionManager();
    /**
     * Local cart count shown in the action bar badge; NewProductAddedEvent increments it without
     * asking the server.
     */
    private int numberOfItemsInShoppingCart = 0;
    /**
     * True from the moment an AuthTask starts until onAuthFinished runs, so onResume and loadUrl
     * never start a second AuthTask at the same time.
     */
    private boolean isAuthenticating = false;

    private ShopWebView shopWebView;
    private TextView textViewDebug;
    private View homeButton;
    private FrameLayout fragmentContainer;
    private SearchFragment searchFragment;
    private ActionBarMenuHelper actionBarMenuHelper;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private BroadcastReceiver connectionReceiver;
    private CustomDialogFragment noConnectionDialog;
    /**
     * URL that failed because of a lost connection, kept so onConnectivityRestored can retry it
     * once.
     */
    private String failingUrl;
    /**
     * Last URL passed to loadUrl, even when authentication postponed the load, so onAuthFinished
     * can load it after a successful AuthTask.
     */
    private String lastUrlLoaded;
    private View loginBar;
    private ProgressBar progressBar;

    /**
     * Opens this activity with a URL to load; with REORDER_TO_FRONT an existing instance is
     * brought forward and gets the intent in onNewIntent, and onResume then loads it.
     */
    public static void resumeWithUrl(Context callingContext, String notificationUrl) {
        Intent intent = new Intent(callingContext, ShopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(EXTRA_OPEN_WITH_URL, notificationUrl);
        callingContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // Views are looked up before the drawer is set up, because setupNavigationDrawer uses
        // drawerLayout.
        attachView();
        ButterKnife.bind(this);

        setupNavigationDrawer(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("CDL");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
        }

        // Registered here and unregistered only in onDestroy, so bus events still reach this
        // activity while it is paused.
        bus.register(this);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationControllerDelegate.navigateTo(ShopActivity.this, R.drawable.ic_shop_home);
            }
        });

        // The application keeps a reference to this web view until onDestroy clears it.
        app.setWebViewInstance(shopWebView);
        setupConnectionReceiver();
        setupVisualDebug();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer toggle icon is synced after the activity restores its state, so it matches
        // whether the drawer is open.
        drawerToggle.syncState();
        // The same location call with 0 is repeated in onRequestPermissionsResult when request
        // code 0 is granted.
        LocationHelper.waitForLocationAndSetupCookieShop(this, 0);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.visualDebug(textViewDebug, "Open Webview. " + app.getCdlCookieManager().debugSessionCookie() + ".\n" + app.getCdlCookieManager().debugCookieLector());
        // Before Lollipop, cookies are flushed through CookieSyncManager, started here and stopped
        // in onPause.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
        app.getCdlCookieManager().updateCachedCookies();

        // Paired with the unregister in onPause; the receiver reacts only while the activity is in
        // the foreground.
        registerReceiver(connectionReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        updateLoginBar();

        // Picks up an already attached search fragment so it can be hidden when a URL is opened
        // from the intent.
        if (getFragmentManager().findFragmentById(R.id.fragmentContainer) != null
                && getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SearchFragment) {
            searchFragment = (SearchFragment) getFragmentManager().findFragmentById(R.id.fragmentContainer);
        }

        // The intent is the one stored by onNewIntent. Each extra is removed after use so that a
        // later resume does not load it again; with no extra, the home page is loaded only if the
        // web view has no page yet.
        if (getIntent().hasExtra(EXTRA_OPEN_WITH_URL)) {
            if (actionBarMenuHelper != null) {
                actionBarMenuHelper.switchAllIconsToInactive();
            }
            loadUrl(getIntent().getStringExtra(EXTRA_OPEN_WITH_URL));
            getIntent().removeExtra(EXTRA_OPEN_WITH_URL);
            if (searchFragment != null && searchFragment.isAdded()) {
                searchFragment.hide();
            }
        } else if (getIntent().hasExtra(EXTRA_OPEN_WITH_ACTION)) {
            openUrlForAction(getIntent().getStringExtra(EXTRA_OPEN_WITH_ACTION));
            getIntent().removeExtra(EXTRA_OPEN_WITH_ACTION);
        } else if (shopWebView.getUrl() == null) {
            loadUrl("https://m.bookshop.example/homeapp");
        }

        // If loadUrl above has just started an AuthTask, isAuthenticating is already true and this
        // block is skipped, so each resume starts at most one AuthTask or CheckSessionTask.
        if (!isAuthenticating) {
            if (app.needsRetryAuth()) {
                LogUtil.visualDebug(textViewDebug, "Authenticating.  " + app.getCdlCookieManager().debugSessionCookie());
                isAuthenticating = true;
                new AuthTask(this).execute();
            } else {
                LogUtil.visualDebug(textViewDebug, "Checking session.  " + app.getCdlCookieManager().debugSessionCookie());
                // The task gets the bus, and onCheckSessionResponse subscribes to
                // CheckSessionResponse, which updates the cart badge, avatar and login state.
                new CheckSessionTask(restClient, sessionManager, bus).execute();
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onResume has finished, so the rating popup is checked each time the screen
        // returns to the foreground.
        RatingAppManager.showPopup(this, true);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
        if (connectionReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so a failure is logged instead of crashing the pause.
            try {
                unregisterReceiver(connectionReceiver);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        // The dialog field holds the last one shown by showNeedConnectionDialog; it is dismissed
        // so it does not outlive the paused screen.
        if (noConnectionDialog != null) {
            noConnectionDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SMManager.getInstance().registerDevice(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (shopWebView != null) {
            // Saves the web view's back/forward history and the drawer navigation state;
            // onRestoreInstanceState restores both, and setupNavigationDrawer skips its initial
            // navigation when a saved state exists.
            shopWebView.saveState(outState);
        }
        if (navigationControllerDelegate != null) {
            navigationControllerDelegate.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        shopWebView.restoreState(savedInstanceState);
        navigationControllerDelegate.restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The app-level web view reference is cleared before teardown so nothing keeps a destroyed
        // activity's web view.
        app.setWebViewInstance(null);
        bus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Stores the new intent so the onResume that follows reads its URL or action extras
        // instead of the old ones.
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Back is handled in order: drawer delegate, web view history, a return to the home page, the
     * rating fragment, and only then the default behavior. For example, on a product page with no
     * history, back loads the home page; a second back on home reaches the rating fragment and
     * then finishes.
     */
    @Override
    public void onBackPressed() {
        if (navigationControllerDelegate != null) {
            navigationControllerDelegate.onBackPressed();
        }
        if (getFragmentManager().getBackStackEntryCount() > 0 && actionBarMenuHelper != null) {
            actionBarMenuHelper.switchAllIconsToInactive();
        }
        if (shopWebView != null) {
            if (shopWebView.canGoBack()) {
                shopWebView.goBack();
                return;
            }
            // Any page that is not the home URL sends the user home before the activity can be
            // left.
            if (shopWebView.getUrl() != null && !shopWebView.getUrl().contains("https://m.bookshop.example/homeapp")) {
                loadUrl("https://m.bookshop.example/homeapp");
                return;
            }
        }
        RatingFragment ratingFragment = (RatingFragment) getFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        // The rating fragment may consume the back press; otherwise the default is used, and an
        // exception from it is logged rather than thrown.
        if (ratingFragment == null || !ratingFragment.handleBackPressed()) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance, so the home/up icon opens or closes the drawer.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuSearchBookButton:
                SearchActivity.open(false, this);
                break;
            case R.id.menuScanCoverButton:
                // Request code 2 matches the camera branch in onRequestPermissionsResult, which
                // starts the scanner once the permission is granted.
                if (checkCameraPermission(this, 2)) {
                    startActivity(new Intent(this, ScanCoverActivity.class));
                }
                break;
            case R.id.menuShoppingCartButton:
                openUrlForAction("gobolsacompra");
                break;
            default:
                break;
        }
        // Every item, handled or not, is still passed to the superclass.
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The helper exists only after the menu is inflated; until then, cart updates in
        // updateShoppingCar are skipped.
        actionBarMenuHelper = new ActionBarMenuHelper(menu, this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void recreate() {
        LogUtil.i("recreate ShopActivity");
        // The web view is cleared, detached from its parent and destroyed before super.recreate
        // builds a new view hierarchy.
        shopWebView.clearCache(true);
        shopWebView.clearHistory();
        ViewGroup parent = (ViewGroup) shopWebView.getParent();
        parent.removeView(shopWebView);
        shopWebView.destroy();
        super.recreate();
    }

    /**
     * Login and register screens open only when the app reports a connection; otherwise a dialog
     * explains why nothing happened.
     */
    @OnClick(R.id.gotoLoginButton)
    public void onLoginButtonClick() {
        if (app.isConnected()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            showNeedConnectionDialog(R.string.need_connection_dialog_title, R.string.need_connection_dialog_text);
        }
    }

    @OnClick(R.id.gotoRegisterButton)
    public void onRegisterButtonClick() {
        if (app.isConnected()) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else {
            showNeedConnectionDialog(R.string.need_connection_dialog_title, R.string.need_connection_dialog_text);
        }
    }


    /**
     * The login bar shows only for logged-out users; it is refreshed on resume, after login and
     * after a forced logout.
     */
    private void updateLoginBar() {
        if (sessionManager.isUserLogged()) {
            loginBar.setVisibility(View.GONE);
        } else {
            loginBar.setVisibility(View.VISIBLE);
        }
    }

    private void attachView() {
        shopWebView = (ShopWebView) findViewById(R.id.shopWebView);
        textViewDebug = (TextView) findViewById(R.id.textViewDebug);
        homeButton = findViewById(R.id.homeButton);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        loginBar = findViewById(R.id.loginBar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Does nothing while the rating fragment is present. When authentication must be retried, the
     * URL is only stored and the AuthTask runs; onAuthFinished loads it afterward.
     */
    private void loadUrl(String url) {
        if (!isRatingFragmentActive()) {
            lastUrlLoaded = url;

            // The bar starts at 10 so it is visibly filled before the first progress event
            // arrives.
            showProgressBar();

            if (app.needsRetryAuth() && !isAuthenticating) {
                LogUtil.visualDebug(textViewDebug, "Authenticating.  " + app.getCdlCookieManager().debugSessionCookie());
                isAuthenticating = true;
                new AuthTask(this).execute();
            } else {
                LogUtil.visualDebug(textViewDebug, "Load: " + url + "\n" + app.getCdlCookieManager().debugSessionCookie());
                shopWebView.loadUrl(url);
            }
        }
    }

    private void showProgressBar() {
        progressBar.setProgress(10);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setProgress(0); // always reset the progress, so it will start in 0 the next time it is displayed
        // INVISIBLE rather than GONE keeps the bar's layout space, so the page does not shift when
        // it appears again.
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void setupNavigationDrawer(Bundle savedInstanceState) {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);

        // The initial drawer navigation happens only on a fresh start; after a restore, the
        // delegate's saved state is used.
        if (savedInstanceState == null) {
            navigationControllerDelegate.navigateTo(this, null);
        }
    }

    void openTalrenixIfInstalled() {
        // Opens the installed app or its store page; an alert is shown when either attempt returns
        // false.
        if (TalrenixInteractionUtils.isTalrenixInstalled(this)) {
            if (!TalrenixInteractionUtils.openTalrenixApp(this)) {
                Crouton.makeText(this, R.string.talrenix_app_not_found_alert, Style.ALERT).show();
            }
        } else {
            if (!TalrenixInteractionUtils.openTalrenixPageInTheStore(this)) {
                Crouton.makeText(this, R.string.talrenix_app_not_found_alert, Style.ALERT).show();
            }
        }
    }

    /**
     * Maps a named action to a URL through the session manager. The screen is reported even when
     * no URL is found; a missing action is logged as a warning and posted as an error event
     * instead of loading anything.
     */
    public void openUrlForAction(final String action) {
        if (!isRatingFragmentActive()) {
            Optional<String> urlToOpen = sessionManager.getUrlNavigationForAction(action);

            app.postScreen(action);

            if (urlToOpen.isPresent()) {
                loadUrl(urlToOpen.get());
                // Drawers are closed only after a successful lookup, so a failed action leaves the
                // drawer as it was.
                drawerLayout.closeDrawers();
            } else {
                String message = action + " - ACTION NOT FOUND";
                LogUtil.w(new Exception(message));
                app.postErrorEvent("Action not found", action);
            }
        }
    }

    private void setupConnectionReceiver() {
        // Reacts only when the connection is back; loss is handled through ConnectivityLostEvent.
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (CDLApplication.getInstance().isConnected()) {
                    onConnectivityRestored();
                }
            }
        };
    }

    private void showNeedConnectionDialog(final @StringRes int titleResId, final @StringRes int textResId) {
        // Each call creates a new dialog and replaces the field, which onPause uses to dismiss the
        // latest one.
        noConnectionDialog = new CustomDialogFragment();

        noConnectionDialog.setDialogType(CustomDialogFragment.ONE_BUTTON_DIALOG);
        noConnectionDialog.setDialogTitle(getString(titleResId));
        noConnectionDialog.setDialogText(getString(textResId));
        noConnectionDialog.setButton1Text(getString(R.string.accept_button));
        noConnectionDialog.show(getFragmentManager(), "Connection Dialog");
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Bus events can ask for a URL; they follow the same rules as any other load, including the
     * rating fragment check and the authentication retry.
     */
    @Subscribe
    public void loadUrlFromEvent(LoadUrlEvent loadUrlEvent) {
        loadUrl(loadUrlEvent.getUrl());
    }

    @Subscribe
    public void openActivity(OpenActivityEvent openActivityEvent) {
        startActivity(new Intent(this, openActivityEvent.classOf));
    }

    @Subscribe
    public void onConnectivityLost(final ConnectivityLostEvent event) {
        LogUtil.i("ConnectivityLostEvent received");
        // The rating fragment is closed first, because while it is present loadUrl would ignore
        // the retry.
        closeRatingFragment();
        // A timeout shows an error dialog and nothing is stored; any other loss stores the failing
        // URL for the reconnect retry and stops the progress bar.
        if (event.isTimeout()) {
            showNeedConnectionDialog(R.string.dialog_error_title, R.string.bad_internet_connection);
        } else {
            failingUrl = event.getFailingUrl();
            hideProgressBar();
        }
    }

    private void onConnectivityRestored() {
        LogUtil.i("onConnectivityRestored");
        // The URL is cleared after one retry, so later connectivity broadcasts do not reload it
        // again.
        if (failingUrl != null) {
            shopWebView.setRetry(true);
            loadUrl(failingUrl);
            failingUrl = null;
        }
    }

    private void closeRatingFragment() {
        RatingFragment ratingFragment = (RatingFragment) getFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        if (ratingFragment != null) {
            ratingFragment.closeFragment();
        }
    }

    /**
     * The same "FRAGMENT_TAG" lookup is used by onBackPressed and closeRatingFragment; presence
     * alone counts as active.
     */
    private boolean isRatingFragmentActive() {
        RatingFragment ratingFragment = (RatingFragment) getFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        return ratingFragment != null;
    }

    @Subscribe
    public void onUrlChange(UrlChangedEvent urlChangedEvent) {
        app.postEvent("Load url", urlChangedEvent.getUrl());
    }

    /**
     * Example: 3 makes the bar visible and sets it to 3, 50 only moves it to 50, and 101 hides it
     * and resets it to 0.
     */
    @Subscribe
    public void onProgressChanged(LoadingProgressChangedEvent loadingProgressChangedEvent) {
        int progress = loadingProgressChangedEvent.getNewProgress();
        if (progress == LOADING_FINISHED) {
            hideProgressBar();
        } else {
            if (progress == LOADING_STARTED) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    @Subscribe
    public void onAuthFinished(AuthTaskFinishedEvent event) {
        // The stored URL is reloaded before isAuthenticating is cleared, so even if retry is still
        // reported as needed, loadUrl loads the page instead of starting another AuthTask.
        if (event.isSuccessfull()) {
            LogUtil.visualDebug(textViewDebug, "AuthOk. " + app.getCdlCookieManager().debugSessionCookie() + ".\n" + app.getCdlCookieManager().debugCookieLector());
            if (lastUrlLoaded != null) {
                LogUtil.i("Retry Auth OK. Reloading " + lastUrlLoaded);
                loadUrl(lastUrlLoaded);
            }

            LogUtil.visualDebug(textViewDebug, "Checking session.  " + app.getCdlCookieManager().debugSessionCookie());
            new CheckSessionTask(restClient, sessionManager, bus).execute();
        } else {
            LogUtil.visualDebug(textViewDebug, "Auth failed.");
            String message = "Fail on auth finished: " + event.getErrorMessage();
            hideProgressBar();
            LogUtil.e(message, new Exception(message));
        }
        // Cleared on success and on failure, so the next resume or load can try authentication
        // again.
        isAuthenticating = false;
    }

    @Subscribe
    public void onDrawerItemClickEvent(final DrawerMenuItemClickEvent drawerMenuItemClickEvent) {
        navigationControllerDelegate.navigateTo(this, drawerMenuItemClickEvent.getView());
    }

    @Subscribe
    public void onCheckSessionResponse(final CheckSessionResponse checkSessionResponse) {
        LogUtil.i("Check session. " + checkSessionResponse.toString() + "\n" + app.getCdlCookieManager().debugSessionCookie() + ".\n" + app.getCdlCookieManager().debugCookieLector());
        LogUtil.visualDebug(textViewDebug, "CheckSession. Items: " + checkSessionResponse.getItemsInShoppingCart() + ". " + "Logged: " + checkSessionResponse.isLogged() + ".\n" + app.getCdlCookieManager().debugSessionCookie() + ".\n" + app.getCdlCookieManager().debugCookieLector());
        updateShoppingCar(checkSessionResponse.getItemsInShoppingCart());

        User user = sessionManager.getUser();
        if (checkSessionResponse.getUrlAvatar() != null) {
            // The avatar is replaced and the drawer refreshed when the user has none, or when the
            // new URL differs ignoring case.
            if (!(user.getAvatar() != null && user.getAvatar().equalsIgnoreCase(checkSessionResponse.getUrlAvatar()))) {
                user.setAvatar(checkSessionResponse.getUrlAvatar());
                updateMenu();
            }
        }

        // A local login the server does not recognize forces a logout and refreshes the drawer and
        // login bar; the opposite mismatch is only logged.
        if (sessionManager.isUserLogged() && !checkSessionResponse.isLogged()) {
            LogUtil.w("Check session report user not logged when it is. Performing logout...");
            LogUtil.visualDebug(textViewDebug, "Force logout...");
            sessionManager.logout();
            updateMenu();
            updateLoginBar();
        } else if (!sessionManager.isUserLogged() && checkSessionResponse.isLogged()) {
            LogUtil.w(new Exception("Check session report user logged when it isn't."));
        }
    }

    @Subscribe
    public void onUpdateShoppingCartEvent(UpdatedShoppingCartEvent updatedShoppingCartEvent) {
        LogUtil.d("UpdatedShoppingCartEvent");
        updateShoppingCar(updatedShoppingCartEvent.getItemsInCart());
        LogUtil.visualDebug(textViewDebug, "UpdateCartEvent. Items: " + numberOfItemsInShoppingCart + ". " + app.getCdlCookieManager().debugSessionCookie() + ".\n" + app.getCdlCookieManager().debugCookieLector());
    }

    @Subscribe
    public void onNewProductAddedEvent(NewProductAddedEvent newProductAddedEvent) {
        LogUtil.d("NewProductAddedEvent");
        updateShoppingCar(numberOfItemsInShoppingCart + 1);
        LogUtil.visualDebug(textViewDebug, "NewProductEvent. Items: " + numberOfItemsInShoppingCart + ". " + app.getCdlCookieManager().debugSessionCookie() + ".\n" + app.getCdlCookieManager().debugCookieLector());
    }

    @Subscribe
    public void onLoginTaskFinished(LoginTaskFinishedEvent loginTaskFinishedEvent) {
        if (loginTaskFinishedEvent.isSuccess()) {
            updateMenu();
            updateLoginBar();
            LogUtil.visualDebug(textViewDebug, "LoginOk. " + app.getCdlCookieManager().debugSessionCookie() + ".\n" + app.getCdlCookieManager().debugCookieLector());
            LogUtil.visualDebug(textViewDebug, "Checking session.  " + app.getCdlCookieManager().debugSessionCookie());
            new CheckSessionTask(restClient, sessionManager, bus).execute();
        }
    }

    /**
     * Refreshes the drawer list only when the left drawer holds a DrawerMenuFragment, e.g. after a
     * login, logout or avatar change.
     */
    private void updateMenu() {
        Fragment drawerMenuFragment = getFragmentManager().findFragmentById(R.id.left_drawer);
        if (drawerMenuFragment != null && drawerMenuFragment instanceof DrawerMenuFragment) {
            ((DrawerMenuFragment) drawerMenuFragment).refreshList();
        }
    }

    /**
     * Before the menu exists nothing is stored, so the count keeps its previous value. With items
     * the cart icon is activated with the count, e.g. 3; a count of 0 or less switches all icons
     * to inactive.
     */
    private void updateShoppingCar(final int itemsInCart) {
        if (actionBarMenuHelper != null) {
            numberOfItemsInShoppingCart = itemsInCart;
            if (numberOfItemsInShoppingCart > 0) {
                actionBarMenuHelper.switchShoppingCartIconToActive(numberOfItemsInShoppingCart);
            } else {
                actionBarMenuHelper.switchAllIconsToInactive(numberOfItemsInShoppingCart);
            }
            LogUtil.d("Items in cart: " + numberOfItemsInShoppingCart);
        }
    }

    private void setupVisualDebug() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. Code 2 opens the cover scanner and code 0 sets
        // up location cookies; a denial shows an alert only when the first permission is the
        // camera.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 2) {
                LogUtil.i("Camera. User granted camera cover");
                startActivity(new Intent(this, ScanCoverActivity.class));
            }
            if (requestCode == 0) {
                LogUtil.i("Location. User granted coarse location");
                LocationHelper.waitForLocationAndSetupCookieShop(this, 0);
            }
        } else {
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
                Crouton.makeText(this, R.string.camera_permission_not_granted, Style.ALERT).show();
            }
        }
    }
}
