/*
 * Checks a URL, appends the app's query parameters and posts the load to the held WebView's own
 * thread. The Run variants differ only in which checks they apply and how a failed check is
 * reported. Run1 and Run3 also check the host and throw to the caller, and Run7 throws without the
 * host check. Run2, Run5 and Run6 only print the failure.
 */
package com.talrenix;

import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;

public class ContentPlayer {
    public final WebView webView;
    public final String uuid;

    public ContentPlayer(String uuid, WebView webView) {
        this.uuid = uuid;
        this.webView = webView;
    }

    public void contentPlayerRun1(String url) throws Exception {
        validateHost(url);
        validateUrl(url);
        url = getUrl(url);
        String urls = url;
        // The lambda needs an effectively final variable, hence the copy into urls; the load
        // happens later, after this method returns.
        webView.post(() -> loadUrlForRun1(urls));
    }

    public void contentPlayerRun2(String url) {
        try {
            validateUrl(url);
            url = getUrl(url);
            String urls = url;

            webView.post(() -> loadUrlForRun2(urls));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void contentPlayerRun3(String url) throws Exception {
        validateHost(url);
        validateUrl(url);
        url = getUrl(url);
        Log.i("CONTENT_PLAYER-3", url);
        String urls = url;
        webView.post(() -> loadUrlForRun3(urls));
    }

    public void contentPlayerRun5(String url) {
        try {
            validateUrl(url);
            url = getUrl(url);
            String urls = url;
            webView.post(() -> loadUrlForRun5(urls));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void contentPlayerRun6(String url) {
        try {
            validateUrl(url);
            url = getUrl(url);
            String urls = url;
            webView.post(() -> loadUrlForRun6(urls));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void contentPlayerRun7(String url) throws Exception {
        validateUrl(url);
        url = getUrl(url);
        String urls = url;
        webView.post(() -> loadUrlForRun7(urls));
    }

    public final void loadUrlForRun1(String url) {
        webView.loadUrl(url);
    }

    public String getUrl(String url) {
        // Ensure the URL contains the necessary query parameters
        if (!url.contains("?")) {
            url += "?customapp=1";
        }
        if (!url.contains("token=")) {
            url += "&token=" + Constants.TOKEN;
        }
        if (!url.contains("uuid=")) {
            url += "&uuid=" + uuid; // Use the passed uuid here
        }
        Log.i(Constants.LOG, "Loading URL: " + url);

        return url;
    }


    public final void loadUrlForRun2(String url) {
        webView.loadUrl(url);
    }

    public final void loadUrlForRun3(String url) {
        webView.loadUrl(url);
    }

    public final void loadUrlForRun5(String url) {
        webView.loadUrl(url);
    }

    public final void loadUrlForRun6(String url) {
        webView.loadUrl(url);
    }

    public final void loadUrlForRun7(String url) {
        webView.loadUrl(url);
    }

    public boolean validateHost(String url) throws Exception {
        String host = Uri.parse(url).getHost();

        // Accepts the app host itself or any subdomain; the leading dot in the suffix rejects
        // other hosts that merely end with the same letters.
        if (!host.equals("app.webshell.example") && !host.endsWith(".app.webshell.example")) {
            throw new Exception("Invalid host in url:" + url);
        }

        return true;
    }

    public boolean validateUrl(String url) throws Exception {
        // Any occurrence of "javascript" rejects the URL, even inside a path or query, and so does
        // any URL that is not https.
        if (url == null || url.contains("javascript") || !URLUtil.isHttpsUrl(url)) {
            throw new Exception("Invalid URL: " + url);
        }
        return true;
    }
}
