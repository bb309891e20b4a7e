/*
 * Forwards page loading progress to the application bus as a LoadingProgressChangedEvent, and logs
 * only error-level console messages from the page. Bus failures are caught and logged, so they
 * never escape from these WebView callbacks.
 */
package com.jaltatia.shop;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jaltatia.CDLApplication;
import com.jaltatia.events.LoadingProgressChangedEvent;
import com.jaltatia.utils.LogUtil;

/**
 * Custom web chrome client for ShopWebView
 */
class ShopWebChromeClient extends WebChromeClient {

    @Override public void onProgressChanged(WebView view, int newProgress) {

        super.onProgressChanged(view, newProgress);

        try {
            CDLApplication.getInstance().getBus().post(new LoadingProgressChangedEvent(newProgress));
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        // Messages at other levels go straight to the default handler without being logged.
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            LogUtil.i("Webview console: " + consoleMessage.message());
        }
        return super.onConsoleMessage(consoleMessage);
    }
}
