/*
 * Keeps an in-memory list of cookies mirrored from the WebView CookieManager for one fixed domain.
 * Each cached HttpCookie has the generic name "Cookie" and holds a whole "name=value" string as
 * its value. The constructor enables cookies, loads the cache from the store and adds the
 * allow-cookies cookie. Cookies taken from Set-Cookie response headers are written to the store
 * and replace cached entries with the same name. The session and lector cookie lookups scan the
 * cache by value prefix.
 */
package com.jaltatia.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class CdlCookieManager {

    /**
     * Every cookie is written to and read from the store under this domain.
     */
    private static final String DEFAULT_DOMAIN_FOR_COOKIE = "m.bookshop.example";
    /**
     * Used as the HttpCookie name for every cached entry; the real cookie name is the start of the
     * value.
     */
    private static final String DEFAULT_COOKIE_NAME = "Cookie";
    private static final String DEFAULT_INCOMING_COOKIE_NAME = "Set-Cookie";
    private static final String ALLOW_COOKIES = "cdlmovilpermitircookies=1";

    public static final String COOKIE_LECTOR = "cookielector";
    public static final String COOKIE_SESSION = "JSESSIONID";

    /**
     * Replaced by a new list in updateCachedCookies, so a list obtained earlier from
     * getCachedCookies is not updated afterwards.
     */
    private ArrayList<HttpCookie> cachedCookies = new ArrayList<>();

    public CdlCookieManager (Context context) {
        LogUtil.i("Init Cookie Manager");
        // Must run before flush, which calls CookieSyncManager.getInstance on versions before
        // Lollipop.
        CookieSyncManager.createInstance(context);

        try {
            CookieManager.getInstance().setAcceptCookie(true);
            this.updateCachedCookies();
            // Added after the reload so its cached copy replaces any entry loaded from the store
            // with the same name.
            this.addCookie(ALLOW_COOKIES);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        HttpCookie cookieSession = this.getCachedSessionCookie();
        if (cookieSession != null) {
            LogUtil.i("Session cookie found");
        }

        HttpCookie cookieLector = this.getCachedCookieLector();
        if (cookieLector != null) {
            LogUtil.i("Lector cookie found");
        }
    }

    /**
     * Writes the cookie store to persistent storage using the API available on the running
     * version.
     */
    private static void flush() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    public void addCookie(String cookie) {
        LogUtil.i("Caching cookie");
        CookieManager.getInstance().setCookie(DEFAULT_DOMAIN_FOR_COOKIE, cookie);
        if (cookie != null) {
            // The replacement key is the name plus "="; for example, "JSESSIONID=abc; Path=/"
            // gives "JSESSIONID=". A null cookie skips this step and is still appended.
            String prefix = cookie.split("=", 2)[0].trim() + "=";
            // Walks backwards so removing an entry does not shift the indexes still to be visited.
            for (int i = cachedCookies.size() - 1; i >= 0; i--) {
                String value = cachedCookies.get(i).getValue();
                if (value != null && value.trim().startsWith(prefix)) {
                    cachedCookies.remove(i);
                }
            }
        }
        // The new cookie always ends up last in the cache.
        cachedCookies.add(new HttpCookie(DEFAULT_COOKIE_NAME, cookie));
    }

    public void addCookiesFromHeaders(List<Header> headers) {
        LogUtil.i("Adding cookies from headers.");
        // A null header list adds nothing.
        if (headers != null) {
            for (Header header : headers) {
                // Matching is a substring test that ignores case, as header names do, so any
                // header whose name contains "Set-Cookie" is taken. Headers with a null name are skipped.
                if (header.getName() != null && header.getName().toLowerCase().contains(DEFAULT_INCOMING_COOKIE_NAME.toLowerCase())) {
                    addCookie(header.getValue());
                }
            }
        }
    }

    /**
     * Returns the live list, so callers see later additions and removals until the list is
     * replaced.
     */
    public ArrayList<HttpCookie> getCachedCookies() {
        LogUtil.d("Get all cookies");
        return cachedCookies;
    }

    public void updateCachedCookies() {
        LogUtil.i("flush cookies");
        flush();
        ArrayList<HttpCookie> helper = new ArrayList<>();
        // getCookie returns "a=1; b=2" style text; each ';'-separated, trimmed piece becomes one
        // cached entry, and the result replaces the whole cache.
        String cookiesString = CookieManager.getInstance().getCookie(DEFAULT_DOMAIN_FOR_COOKIE);
        if (cookiesString != null) {
            String[] array = cookiesString.split(";");
            for (String cookieString : array) {
                cookieString = cookieString.trim();
                HttpCookie httpCookie = new HttpCookie(DEFAULT_COOKIE_NAME, cookieString);
                helper.add(httpCookie);
            }
        }

        cachedCookies = helper;
        LogUtil.i("Loaded " + helper.size() + " cookies");
    }

    public void clearCookies() {
        LogUtil.i("Clear all cookies");
        // On Lollipop and later the store is cleared asynchronously and the callback only logs the
        // result; the cache is cleared at once either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    LogUtil.d("Cookies removed: " + aBoolean);
                }
            });
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
        cachedCookies.clear();
        // Added again so the allow-cookies cookie is present after every clear.
        this.addCookie(ALLOW_COOKIES);
    }


    /**
     * Returns the first entry whose value begins with "JSESSIONID", or null if there is none.
     */
    public HttpCookie getCachedSessionCookie() {
        for (HttpCookie cookie : cachedCookies) {
            if(cookie.getValue().startsWith(COOKIE_SESSION)) {
                return cookie;
            }
        }
        return null;
    }

    /**
     * Same prefix scan as the session lookup, for values starting with "cookielector".
     */
    public HttpCookie getCachedCookieLector() {
        for (HttpCookie cookie : cachedCookies) {
            if(cookie.getValue().startsWith(COOKIE_LECTOR)) {
                return cookie;
            }
        }
        return null;
    }

    /**
     * Both debug methods return an empty string whatever the cookie state.
     */
    public String debugSessionCookie() {
        return "";
    }

    public String debugCookieLector() {
        return "";
    }


}
