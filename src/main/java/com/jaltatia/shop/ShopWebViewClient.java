/*
 * Tracks navigation in the shop web view, drives the shared timeout timer, and posts loading,
 * URL-change and connectivity events to the Otto bus. Navigation starts cancel and restart the
 * timer and announce that loading has begun. onPageFinished cancels the timer, clears freshLoading
 * and refreshes cached cookies. Every resource request passes through shouldInterceptRequest. It
 * first checks whether the URL is a shop checkout or login page; if so, it posts to the main
 * thread a script that reads that form's email and password fields and calls the LoginInterceptor
 * bridge. The response itself then comes from InterceptorFactory. A load error swaps in a bundled
 * error page.
 */
package com.jaltatia.shop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltatia.CDLApplication;
import com.jaltatia.activities.ShopActivity;
import com.jaltatia.events.ConnectivityLostEvent;
import com.jaltatia.events.LoadingProgressChangedEvent;
import com.jaltatia.events.UrlChangedEvent;
import com.jaltatia.interceptors.InterceptorFactory;
import com.jaltatia.utils.LogUtil;
import com.squareup.otto.Bus;

import java.security.GeneralSecurityException;

/**
 * Custom ShopWebViewClient
 */
class ShopWebViewClient extends WebViewClient {

    /**
     * Taken at construction. Some methods use this field, while others fetch the bus again from
     * the application.
     */
    private final Bus bus = CDLApplication.getInstance().getBus();
    /**
     * Set by ShopWebView.loadUrl before a wrapped load and cleared in onPageFinished. While it is
     * set, shouldOverrideUrlLoading does not restart the timer or post a loading start, because
     * loadUrl has already started the timer.
     */
    private boolean freshLoading;
    private final CountDownTimer countDownTimer;

    ShopWebViewClient(@NonNull CountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    /**
     * Returns the default decision, so the WebView still loads the URL itself. This override only
     * clears the view, handles the timer and posts notifications.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Clear current view
        view.clearView();

        LogUtil.d("shouldOverrideUrlLoading: " + url);

        // Restart counter
        countDownTimer.cancel();
        if (!freshLoading) {
            // avoid this event on fresh loaded custom urls - set in ShopWebView class
            countDownTimer.start();

            // Notify loading progress start
            try {
                CDLApplication.getInstance().getBus().post(new LoadingProgressChangedEvent(ShopActivity.LOADING_STARTED));
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        try {
            bus.post(new UrlChangedEvent(url));
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Loading the local error page starts a file: page. onPageStarted then restarts the timer but
     * posts no loading start, and onPageFinished skips the cookie refresh.
     */
    @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.w("onReceivedError: " + errorCode + " " + description + " " + failingUrl);

        // Show the local error page
        view.loadUrl("file:///android_asset/error.html");

        // Notify to our app about the error
        try {
            // Carries the failing URL and false, unlike the timeout path in ShopWebView, which
            // posts null and true.
            bus.post(new ConnectivityLostEvent(failingUrl, false));
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        LogUtil.d("onReceivedLoginRequest: " + realm + " " + account + " " + args);
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // Log the SSL error
        LogUtil.w("onReceivedSslError: " + error.toString(), new GeneralSecurityException());

        // The default handling cancels the load; this override only adds logging.
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Runs for each resource request, off the UI thread, which is why handleNativeLogin posts its
     * work to the main looper.
     */
    @Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        handleNativeLogin(view, url);
        return InterceptorFactory.getInterceptorForUrl(url).interceptRequest();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

        LogUtil.d("onReceivedHttpAuthRequest: " + host + " " + realm);

        final String httpAuthUser = "YOUR_HTTP_AUTH_USER";
        final String httpAuthPass = "YOUR_HTTP_AUTH_PASSWORD";

        // Only the two shop hosts receive the fixed credentials. Any other host falls back to the
        // default handling.
        if (!"m.bookshop.example".equalsIgnoreCase(host) && !"m.bookstore.example".equalsIgnoreCase(host)) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            return;
        }

        handler.proceed(httpAuthUser, httpAuthPass);
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // Clear current view
        view.clearView();

        LogUtil.d("onPageStarted: " + url);

        // Restart counter
        countDownTimer.cancel();
        // Restarted for every page start, including non-http pages, whereas the loading-start
        // event is posted only for http(s) pages.
        countDownTimer.start();

        if (url.startsWith("http")) {
            // Notify loading progress start
            try {
                CDLApplication.getInstance().getBus().post(new LoadingProgressChangedEvent(ShopActivity.LOADING_STARTED));
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override public void onPageFinished(WebView view, String url) {

        LogUtil.d("onPageFinished: " + url);

        // Stop the timeout counter
        countDownTimer.cancel();

        // Reset fresh loading flag
        freshLoading = false;

        // Cookies are refreshed only for http(s) pages. The finished event below is posted for
        // every page.
        if (url.startsWith("http")) {
            // Update cached cookies
            CDLApplication.getInstance().getCdlCookieManager().updateCachedCookies();
        }

        // Notify full page loaded changed
        try {
            CDLApplication.getInstance().getBus().post(new LoadingProgressChangedEvent(ShopActivity.LOADING_FINISHED));
        } catch (Exception e) {
            LogUtil.e(e);
        }

        super.onPageFinished(view, url);
    }

    /**
     * The host must equal the shop host and the path must equal one of four checkout or login
     * paths, both ignoring case. Any other path, including one with a trailing slash, leaves
     * emailId null, and nothing is injected. For example, a request for /compra/pago reads the
     * fields emailreg and perpassword.
     */
    private void handleNativeLogin(final WebView view, String url) {

        Uri uri = Uri.parse(url);

        if ("m.bookshop.example".equalsIgnoreCase(uri.getHost())) {
            // Get form field ids to read login data
            String emailId = null;
            String passwordId = null;

            String path = uri.getPath();
            if ("/compra/datos".equalsIgnoreCase(path)) {
                emailId = "email";
                passwordId = "pwdemail";
            } else if ("/compra/pago".equalsIgnoreCase(path)) {
                emailId = "emailreg";
                passwordId = "perpassword";
            } else if ("/privacidad/loginTrans".equalsIgnoreCase(path)) {
                emailId = "emailLog";
                passwordId = "passwordLog";
            } else if ("/privacidad/registroUsuarioTrans".equalsIgnoreCase(path)) {
                emailId = "email1";
                passwordId = "perpassword";
            }

            if (emailId != null) {
                LogUtil.i("Intercepting url login: " + url);
                final String finalEmailId = emailId;
                final String finalPasswordId = passwordId;
                // Each expression selects a field by id with the page's $ function and ends in a
                // semicolon, so the two can be placed directly into the function body below.
                final String email = "$('#" + finalEmailId + "')[0].value;";
                final String password = "$('#" + finalPasswordId + "')[0].value;";

                // The script defines and calls getLoginValues. It assigns emailValue and
                // passwordValue and passes them to window.LoginInterceptor.onLogin, which is
                // ShopJavaScriptInterface.onLogin. It runs against whatever document is in the
                // view when the posted runnable executes.
                final String script = "var getLoginValues =function(){"
                        + "emailValue = " + email
                        + "passwordValue = " + password
                        + "window."
                        + "LoginInterceptor"
                        + ".onLogin(emailValue,passwordValue)"
                        + "};"
                        + "getLoginValues();";

                // Execute javascript on view thread
                Runnable runnable = new Runnable() {
                    @Override public void run() {
                        LogUtil.i("injecting javascript login");

                        // From API 19, evaluateJavascript returns the script's result to the
                        // callback. Older versions run the script through a javascript: URL and
                        // get no result.
                        if (Build.VERSION.SDK_INT >= 19) {
                            // In KitKat+ you should use evaluateJavascript
                            view.evaluateJavascript(script, new ValueCallback<String>() {
                                @Override public void onReceiveValue(String s) {
                                    // Callback return JS function return string
                                    LogUtil.d("onReceiveValue: " + s);
                                }
                            });
                        } else {
                            // For older android platforms
                            view.loadUrl("javascript:" + script);
                        }
                    }
                };

                // WebView calls must happen on the UI thread, and this method is reached from
                // shouldInterceptRequest, which runs off that thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(runnable);
            }
        }
    }

    /**
     * Called by ShopWebView.loadUrl just before it starts a wrapped load.
     */
    void setFreshLoading(boolean freshLoading) {
        this.freshLoading = freshLoading;
    }
}
