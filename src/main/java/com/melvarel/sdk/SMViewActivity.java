/*
 * Displays a notification's body in a web view inside a MainActivity screen. Image bodies go
 * through SMWebView.loadImage, Html bodies are loaded as inline data, and any other type is loaded
 * as a URL with JavaScript enabled and back/forward menu items. createContent, reached through
 * initView, builds the webView field once and adds it to the layout's container. On a
 * configuration change the same instance is detached, the layout is inflated again and the view is
 * added to the new container, so the page is not rebuilt. The view's history travels through the
 * saved instance state, and the navigation items' enabled state and tint follow it after each
 * resource load.
 */
package com.melvarel.sdk;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class SMViewActivity extends MainActivity
{
    /**
     * Looked up again in every createContent, because setContentView replaces the old container.
     */
    RelativeLayout container;
    SMWebView webView;

    SMWebView getWebView() {
        return new SMWebView(this);
    }
    RelativeLayout.LayoutParams getLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    WebChromeClient getWebChromeClient() {
        return new WebChromeClient();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean toReturn = superOnCreateOptionsMenu(menu);

        // Only Url messages show the back/forward group; other types keep the menu resource's
        // default.
        if (notification.type == SMMessageType.Url) {
            menu.setGroupVisible(R.id.sm_action_url_navigation_group, true);
        }
        return toReturn;
    }

    public boolean superOnCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.menu_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        boolean superResult = true;
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // If we have the navigation icons available, we update the browser
        else if (id == R.id.sm_action_navigation_back)
            navigateBack();
        else if (id == R.id.sm_action_navigation_forward)
            navigateForward();
        else
            executeButtonAction(id);

        superResult = superOnOptionsItemSelected(item);

        return superResult;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A view can have only one parent, so it leaves the old container before the layout is
        // inflated again and it is re-added.
        if (webView != null)
            container.removeView(webView);

        superOnConfigurationChanged(newConfig);

        setContentView(R.layout.activity_view);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        superOnSaveInstanceState(outState);

        if (webView != null) {
            // Stores the web view's back/forward list in the bundle.
            webView.saveState(outState);
        }
    }

    void superOnSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        superOnRestoreInstanceState(savedInstanceState);

        if (webView != null) {
            // Restores history only if the web view already exists at this point.
            webView.restoreState(savedInstanceState);
        }
    }

    void superOnRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    void initView()
    {
        superInitView();

        createContent();
    }

    void superInitView() {
        super.initView();
    }

    @SuppressWarnings("deprecation")
    void createContent()
    {
        container = (RelativeLayout)findViewById(R.id.sm_view_container);

        // Creates and loads the view only once; later calls reuse the loaded instance.
        if (webView == null) {
            RelativeLayout.LayoutParams params = getLayoutParams();

            webView = getWebView();
            webView.setLayoutParams(params);

            if (notification.type == SMMessageType.Image)
                webView.loadImage(notification.body.toString());
            else if (notification.type == SMMessageType.Html)
                webView.loadData(notification.body.toString(), "text/html; charset=UTF-8", "UTF-8");
            else
            {
                // onLoadResource fires for each resource the page loads, refreshing the navigation
                // icons as history changes.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onLoadResource(WebView view, String url) {
                        enableNavigationIcons();
                    }
                });

                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebChromeClient(getWebChromeClient());
                webView.loadUrl(notification.body.toString());
            }
        }

        container.addView(webView);
    }

    void navigateBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    void navigateForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    void enableNavigationIcons() {
        if (webView != null) {
            enableNavigationIcon(R.id.sm_action_navigation_back, webView.canGoBack());
            enableNavigationIcon(R.id.sm_action_navigation_forward, webView.canGoForward());
        }
    }

    @SuppressLint("NewApi")
    void enableNavigationIcon(int id, boolean enable) {
        // Enabled items take the theme colour; disabled ones take disabledColor.
        int color = (enable)? color_2 : disabledColor;

        // Before the menu exists actionBarMenu is null and the update is skipped.
        if (actionBarMenu != null) {
            MenuItem back = actionBarMenu.findItem(id);
            back.setEnabled(enable);
            back.getIcon().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }
}
