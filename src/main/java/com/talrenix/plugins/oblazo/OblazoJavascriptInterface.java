/*
 * Exposes Oblazo SDK push actions to page JavaScript; OblazoPlugin registers this object as
 * "ReskytHandlerOblazo". Each method logs the call and its payload, then forwards the payload to
 * one Oblazo call using the stored context. The asynchronous callback only logs success or
 * failure, and nothing is returned to JavaScript. The device-id method is the one exception: it
 * writes back into the page by showing an alert.
 */
package com.talrenix.plugins.oblazo;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.oblazo.android.Oblazo;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.push.callbacks.DeviceCallback;
import com.oblazo.android.push.callbacks.EventCallback;
import com.oblazo.android.push.callbacks.TopicsCallback;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.Topic;
import com.talrenix.MainActivity;

public class OblazoJavascriptInterface {
    protected final MainActivity parentActivity;
    protected final WebView mWebView;
    protected final Context context;

    public OblazoJavascriptInterface(MainActivity parentActivity, WebView mWebView, Context context) {
        this.parentActivity = parentActivity;
        this.mWebView = mWebView;
        this.context = context;
    }

    /**
     * JavaScript bridge methods run on a WebView background thread rather than the UI thread; here
     * the payload is only logged.
     */
    @JavascriptInterface
    public void oblazoPrintDeviceId(String payload) {
        Log.v("OblazoPlugin", "Received event " + "oblazoPrintDeviceId");
        Log.v("OblazoPlugin", payload.toString());
        Oblazo.deviceGet(this.context, new DeviceCallback(this.context) {
            // Builds the alert script by placing the device id between single quotes, so an id
            // abc123 gives alert('abc123');.
            public final void showDeviceId(final Device device) {
                OblazoJavascriptInterface.this.mWebView.evaluateJavascript("alert('"
                        + device.getDeviceId()
                        + "');", null);
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                Log.e("OblazoPlugin", "Error deviceGet");
                Log.e("OblazoPlugin", errorModel.toString());
            }

            @Override
            public void onSuccess(Device device) {
                // evaluateJavascript must run on the UI thread, and this callback is not known to
                // run there, so the alert is posted through runOnUiThread.
                parentActivity.runOnUiThread(() -> {
                    showDeviceId(device);
                });
            }
        });
    }

    @JavascriptInterface
    public void oblazoSendCustomEvent(String payload) {
        Log.v("OblazoPlugin", "Received event " + "oblazoSendCustomEvent");
        Log.v("OblazoPlugin", payload.toString());
         // The payload is passed unchanged, so JavaScript must already produce the format that
         // sendCustomEvent accepts.
         Oblazo.sendCustomEvent(this.context, payload, new EventCallback(this.context) {
             // onError and onFail log the same message, so the log does not show which of the two
             // fired.
             @Override
             public void onError(ErrorModel errorModel) {
                 Log.e("OblazoPlugin", "Error sendCustomEvent");
                 Log.e("OblazoPlugin", errorModel.toString());
             }

             @Override
             public void onFail(ErrorModel errorModel) {
                 Log.e("OblazoPlugin", "Error sendCustomEvent");
                 Log.e("OblazoPlugin", errorModel.toString());
             }

             @Override
             public void onSuccess() {
                 Log.v("OblazoPlugin", "Success sendCustomEvent");
             }
         });
    }

    @JavascriptInterface
    public void oblazoSetUserId(String payload) {
        Log.v("OblazoPlugin", "Received event " + "setuserid");
        Log.v("OblazoPlugin", payload.toString());
        // The payload becomes the device's external code as given; the returned Device is not
        // used.
        Oblazo.setExternalCode(this.context, payload, new DeviceCallback(this.context) {
            @Override
            public void onFail(ErrorModel errorModel) {
                Log.e("OblazoPlugin", "Error setExternalCode");
                Log.e("OblazoPlugin", errorModel.toString());
            }

            @Override
            public void onSuccess(Device device) {
                Log.v("OblazoPlugin", "Success setExternalCode");
            }
        });
    }

    @JavascriptInterface
    public void oblazoSubscribeUserToTopics(String payload) {
        Log.v("OblazoPlugin", "Received event " + "oblazoSubscribeUserToTopics");
        Log.v("OblazoPlugin", payload.toString());
        // Splits on commas without trimming: "news,sports" gives "news" and "sports", "news,
        // sports" gives " sports" with a leading space, and an empty string gives one empty topic.
        Oblazo.topicsSubscribe(this.context, payload.split(","), new TopicsCallback() {
            @Override
            public void onFail(ErrorModel errorModel) {
                Log.e("OblazoPlugin", "Error topicsSubscribe");
                Log.e("OblazoPlugin", errorModel.toString());
            }

            @Override
            public void onSuccess(Topic[] topics) {
                Log.v("OblazoPlugin", "Success topicsSubscribe");
            }
        });
    }

    @JavascriptInterface
    public void oblazoUnsubscribeUserToTopics(String payload) {
        Log.v("OblazoPlugin", "Received event " + "oblazoUnsubscribeUserToTopics");
        Log.v("OblazoPlugin", payload.toString());
        // Uses the same comma format as subscribing, so the same string undoes a subscription made
        // with it.
        Oblazo.topicsUnsubscribe(this.context, payload.split(","), new TopicsCallback() {
            @Override
            public void onFail(ErrorModel errorModel) {
                Log.e("OblazoPlugin", "Error topicsUnsubscribe");
                Log.e("OblazoPlugin", errorModel.toString());
            }

            @Override
            public void onSuccess(Topic[] topics) {
                Log.v("OblazoPlugin", "Success topicsUnsubscribe");
            }
        });
    }
}
