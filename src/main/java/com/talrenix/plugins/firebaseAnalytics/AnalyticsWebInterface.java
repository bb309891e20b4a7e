/*
 * Exposes methods that a WebView's JavaScript can call to log Firebase Analytics events and set
 * user properties. logEvent turns the page's JSON parameter string into a Bundle through
 * bundleFromJson, then hands it to the FirebaseAnalytics instance taken once from the context in
 * the constructor.
 */
package com.talrenix.plugins.firebaseAnalytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrenix.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Objeto JS "AnalyticsWebInterface": la pagina registra eventos y propiedades de usuario en Firebase Analytics
 */
public class AnalyticsWebInterface {

    private final FirebaseAnalytics mAnalytics;

    public AnalyticsWebInterface(Context context) {
        mAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * @param name       nombre del evento
     * @param jsonParams parametros del evento en un objeto JSON
     */
    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        mAnalytics.logEvent(name, bundleFromJson(jsonParams));
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        mAnalytics.setUserProperty(name, value);
    }

    private Bundle bundleFromJson(String json) {
        Bundle result = new Bundle();
        // Null or empty parameters give an empty Bundle rather than a parse error.
        if (json == null || json.isEmpty()) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                if (value instanceof String) {
                    result.putString(key, (String) value);
                } else if (value instanceof Integer || value instanceof Long) {
                    result.putLong(key, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    result.putDouble(key, ((Number) value).doubleValue());
                } else {
                    Log.w(Constants.LOG, "Value for key " + key + " not one of [String, Integer, Double]");
                }
            }
        } catch (JSONException e) {
            // On malformed JSON the event is still logged, with an empty Bundle.
            Log.w(Constants.LOG, "Failed to parse JSON, returning empty Bundle.", e);
        }
        return result;
    }
}
