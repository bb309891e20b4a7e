/*
 * Gets the Firebase Analytics instance for the hosting activity and registers an
 * AnalyticsWebInterface object on the page's WebView under the name "AnalyticsWebInterface".
 * destroy releases nothing.
 */
package com.talrenix.plugins.firebaseAnalytics;

import android.content.Context;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrenix.MainActivity;
import com.talrenix.R;
import com.talrenix.plugins.PluginInterface;

public class FirebaseAnalyticsPlugin implements PluginInterface {
    public MainActivity activity;
    public FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init(Context context) {
        // The context must be a MainActivity; any other context throws ClassCastException here.
        this.activity = (MainActivity) context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.activity);

        WebView mWebView = this.activity.findViewById(R.id.webview);
        mWebView.addJavascriptInterface(new AnalyticsWebInterface(this.activity), "AnalyticsWebInterface");
    }

    @Override
    public void destroy(Context context) {

    }
}
