/*
 * Chooses an interceptor for a url by asking the session manager which action the url maps to.
 * Cart updates, product additions and session checks get interceptors that fetch the url and post
 * bus events, while every other action gets DefaultEventInterceptor, which returns null. Session
 * checks also get the default while a login is in progress. The session manager and bus are read
 * once when the class is initialized, so the application instance must already exist on first use.
 */
package com.jaltatia.interceptors;

import android.webkit.WebResourceResponse;

import com.jaltatia.CDLApplication;
import com.jaltatia.models.SessionManager;
import com.jaltatia.utils.LogUtil;
import com.squareup.otto.Bus;

public class InterceptorFactory {

    private static final SessionManager sessionManager = CDLApplication.getInstance().getSessionManager();
    private static final Bus bus = CDLApplication.getInstance().getBus();

    public static EventInterceptor getInterceptorForUrl(String url) {
        EventInterceptor interceptor;

        switch (sessionManager.getActionNavigationEventForUrl(url)) {
            case updateShoppingCart:
            case updateShoppingCart2:
                interceptor = new UpdateShoppingCartEventInterceptor(url, bus);
                break;
            case addToShoppingCart:
                interceptor = new AddShoppingCartEventInterceptor(url, bus);
                break;
            case checkSession:
                if (sessionManager.isLogging()) {
                    interceptor = new DefaultEventInterceptor();
                    LogUtil.i("Login in progress, skipping check session");
                } else {
                    interceptor = new CheckSessionInterceptor(url, bus);
                }
                break;
            case none:
            default:
                interceptor = new DefaultEventInterceptor();
                break;
        }

        return interceptor;
    }

    /**
     * Returned in place of null, so callers always receive an interceptor they can call.
     */
    public static class DefaultEventInterceptor implements EventInterceptor {
        @Override
        public WebResourceResponse interceptRequest() {
            // No interception
            return null;
        }
    }

}
