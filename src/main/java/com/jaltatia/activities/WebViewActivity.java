/*
 * Shows one URL full screen in a WebView created in code. Callers start it through openWith, which
 * puts the URL in the intent extra that onCreate reads.
 */
package com.jaltatia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * A plain web page, such as the privacy policy.
 */
public class WebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "EXTRA_URL";

    public static void openWith(String url, Activity activity) {
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The URL comes only from the EXTRA_URL extra that openWith sets.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
