/*
 * Web view for notification content that turns on zoom gestures without on-screen controls, turns
 * off file access and draws on a transparent background. loadImage wraps one image URL in the page
 * built by getImageHtml and loads it as inline data, so the image is centred and scaled down to
 * fit.
 */
package com.melvarel.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Web view for notification content. Every constructor calls init, so those settings apply
 * however the view is built.
 */
class SMWebView extends WebView
{
    public SMWebView(Context context) {
        super(context);
        init();
    }

    public SMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SMWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The URL is inserted as written into a single-quoted src attribute. The inline-block
     * div:before at full height with vertical-align middle centres the image vertically, and
     * max-width and max-height only shrink larger images.
     */
    String getImageHtml(String url) {
        String html = "<!DOCTYPE html>\n";
        html += "<html>\n";
        html += "<head>\n";
        html += "<meta http-equiv='Content-Type' content='text/html' charset='UTF-8' />\n";
        html += "<style>\n";
        html += "*{padding:0px;margin:0px}\n html,body{width:100%;height:100%}\n div{width: 100%;height: 100%;text-align:center}\n div:before{content: '';display: inline-block;height: 100%;vertical-align: middle;}\n img{max-width: 100%; max-height: 100%; vertical-align:middle}\n";
        html += "</style>\n";
        html += "</head>\n";
        html += "<body>\n";
        html += "<div>\n";
        html += "<img src='" + url + "'/>\n";
        html += "</div>\n";
        html += "</body>\n";
        html += "</html>";

        return html;
    }

    public void init() {
        WebSettings settings = this.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDisplayZoomControls(false);
        // Pages shown here cannot load file: URLs.
        settings.setAllowFileAccess(false);

        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.setScrollbarFadingEnabled(true);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @SuppressWarnings("deprecation")
    public void loadImage(String url) {
        // The image page is loaded as inline data rather than from a URL.
        super.loadData(getImageHtml(url), "text/html; charset=UTF-8", "UTF-8");
    }
}
