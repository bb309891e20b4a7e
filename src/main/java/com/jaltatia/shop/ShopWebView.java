/*
 * Configures a WebView for the shop: JavaScript and DOM storage on, a user agent with an app
 * suffix, the custom chrome and view clients, and a JavaScript bridge named LoginInterceptor.
 * loadUrl wraps external http(s) URLs in the affiliate landing URL, starts a 15-second timer and
 * flags the client for a fresh load. The client shares the same CountDownTimer and cancels or
 * restarts it on navigation callbacks. When the timer runs out, a ConnectivityLostEvent is posted
 * with a null URL and true. setRetry lets the next load skip the wrapping.
 */
package com.jaltatia.shop;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaltatia.CDLApplication;
import com.jaltatia.events.ConnectivityLostEvent;
import com.jaltatia.events.UrlChangedEvent;
import com.jaltatia.utils.LogUtil;

/**
 * Customized webview
 */
public class ShopWebView extends WebView {

    private static final int TIMEOUT_SECONDS = 15;
    /**
     * Shared with ShopWebViewClient, which cancels and restarts it as pages start and finish.
     */
    private CountDownTimer countDownTimeout;
    private ShopWebViewClient shopWebViewClient;
    /**
     * One-shot flag that the next loadUrl call reads and then clears.
     */
    private boolean isRetry;

    public ShopWebView(Context context) {
        super(context);
        configureWebView();
    }

    public ShopWebView(Context context,
                       AttributeSet attrs) {
        super(context, attrs);
        configureWebView();
    }

    public ShopWebView(Context context,
                       AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        configureWebView();
    }

    private void configureWebView() {
        enableDebugIfIsDebugging();

        setupCountDownTimer();

        WebSettings webSettings = getSettings();

        webSettings.setJavaScriptEnabled(true);

        // Manage Cache
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true); // Allow DOM local storage

        // Must come after setupCountDownTimer, because the client keeps this timer reference and
        // needs it to be non-null.
        shopWebViewClient = new ShopWebViewClient(countDownTimeout);

        setWebViewClient(shopWebViewClient);

        setWebChromeClient(new ShopWebChromeClient());

        setUserAgent();

        // The name must match the window.LoginInterceptor call in the script that
        // ShopWebViewClient injects.
        addJavascriptInterface(new ShopJavaScriptInterface(getContext()), "LoginInterceptor");

        if (Build.VERSION.SDK_INT == 19) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @TargetApi(19)
    private void enableDebugIfIsDebugging() {
        if (Build.VERSION.SDK_INT >= 19) {
            setWebContentsDebuggingEnabled(false);
        }
    }

    private void setupCountDownTimer() {
        // 15 * 1000 gives 15000 ms in total, with ticks every 1000 ms. The ticks do nothing; only
        // onFinish acts.
        countDownTimeout = new CountDownTimer(TIMEOUT_SECONDS * 1000, 1000) {
            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                LogUtil.w("Timeout detected");
                try {
                    CDLApplication.getInstance().getBus().post(new ConnectivityLostEvent(null, true));
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        };
    }

    private void setUserAgent() {
        // The suffix is appended to the current string, so each call appends it again.
        // configureWebView calls this once per instance.
        String userAgent = getSettings().getUserAgentString() + CDLApplication.getSuffixUserAgent();
        LogUtil.d("Setting user agent: " + userAgent);
        getSettings().setUserAgentString(userAgent);
    }

    @Override public void loadUrl(String targetUrl) {
        // Clear current view
        clearView();

        // Cancel last counter
        countDownTimeout.cancel();

        String finalUrl = targetUrl;

        // Only http(s) targets on a non-retry load are wrapped. For example, a target such as an
        // https page becomes the affiliate landing URL, with the affiliate code as ca and the raw
        // target as url. Other schemes load unchanged, and no timer is started for them.
        if (targetUrl.startsWith("http") && !isRetry) {
            finalUrl = "https://m.bookshop.example/homeAfiliado?ca="
                    + CDLApplication.getInstance().getAffiliateCode() + "&url=" + targetUrl;

            // Start counter
            countDownTimeout.start();

            // Notify the webViewClient of a fresh load
            shopWebViewClient.setFreshLoading(true);

            // Notify url change
            try {
                CDLApplication.getInstance().getBus().post(new UrlChangedEvent(finalUrl));
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        // Reset on every call whichever branch ran, so a retry affects only this one load.
        isRetry = false;
        LogUtil.d("Loading url => " + finalUrl);

        super.loadUrl(finalUrl);
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }


}
