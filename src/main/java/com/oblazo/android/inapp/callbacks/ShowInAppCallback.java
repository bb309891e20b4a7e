/*
 * Callback for displaying an in-app in a WebView. Subclasses must implement onFail, onLoad and
 * onShowTimeFinished, each of which receives the in-app id and the WebView. All other events, such
 * as close, click, dismissal, limits and form results, have empty defaults, so a subclass
 * overrides only the ones it needs.
 */
package com.oblazo.android.inapp.callbacks;

import android.webkit.WebView;

import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppAction;
import com.oblazo.android.inapp.models.InAppErrorModel;

import java.util.ArrayList;

public abstract class ShowInAppCallback {
    /**
     * Receives the in-app id, the WebView and an error text.
     */
    public abstract void onFail(String inAppId, WebView webView, String error);
    public abstract void onLoad(String inAppId, WebView webView);
    /**
     * Also receives the duration for which the in-app was shown.
     */
    public abstract void onShowTimeFinished(String inAppId,WebView webView, int duration);
    public void didClosed() { }
    public void didClicked() { }
    public void didClickOut(InApp inApp, InAppErrorModel errorModel) { }
    public void didDismissForever(InApp inApp, InAppErrorModel errorModel){ }
    public void didDismissed() { }
    @Deprecated
    public void didExpired(InApp inApp, InAppErrorModel errorModel) { }
    public void didShowManyTimes(InApp inApp, InAppErrorModel errorModel) { }
    public void didFormSubmit(InApp inApp) {}
    public void didFormError(InApp inApp,ArrayList<InAppErrorModel> errors) {}
    /*
        In did Clicked return InApp and button Action clicked url button
     */
    public void didClicked(InApp inApp, InAppAction action){}
    /**
     * Empty by default, like the other optional events.
     */
    public void onSuccess(InApp inApp){}
}
