package com.oblazo.android.push.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.utils.PushPreferenceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An external app listed by the server, identified by a numeric id and by androidCode, which is
 * looked up as an installed package name.
 */
public class ExternalApp {
    /**
     * the id of an external app
     */
    private int id;

    /**
     * the name of an external app
     */
    private String name;

    /**
     * the androidCode of an external app
     */
    private String androidCode;

    /**
     * the ExternalApp encapsulates the information related with it
     */
    public ExternalApp(int id, String name, String androidCode) {
        this.id = id;
        this.name = name;
        this.androidCode = androidCode;
    }

    /**
     * It get the externalApp information from a json
     *
     * @param app : app information
     */
    public ExternalApp(JSONObject app) {
        if (app != null) {
            try {
                if (app.has("id")) {
                    // The id may arrive as a JSON string or as a number, and a string such as "12"
                    // becomes 12. Missing keys leave id at 0 and the strings null. A JSONException
                    // stops reading the remaining keys but still keeps the object.
                    if (app.get("id") instanceof String) {
                        this.id = Integer.valueOf(app.getString("id"));
                    } else {
                        this.id = app.getInt("id");
                    }
                }
                if (app.has("name")) {
                    this.name = app.getString("name");
                }
                if (app.has("androidCode")) {
                    this.androidCode = app.getString("androidCode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * It explodes the json to get the array of apps installed on the device
     *
     * @param context : the context
     * @param apps    : apps array
     * @return array of external apps
     * @throws JSONException: if apps cannot be parse
     */
    public static ExternalApp[] createArray(Context context, JSONArray apps) throws JSONException {
        // Only entries that have an androidCode whose package is installed on this device are
        // kept. Unknown packages are logged and skipped, and entries without androidCode are
        // dropped. A non-object entry makes getJSONObject throw out of this method.
        Log log = new Log("[IND]ExternalApps", context);
        ArrayList<ExternalApp> externalApps = new ArrayList<>();
        try {
            if (apps != null) {
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    if (app.has("androidCode")) {
                        String androidCode = app.getString("androidCode");
                        PackageInfo info = null;
                        try {
                            info = context.getPackageManager().getPackageInfo(androidCode, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            log.w("Not found: " + androidCode).writeLog();
                        }
                        if (info != null) {
                            externalApps.add(new ExternalApp(app));
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Copies the list into an array, so a null or empty input yields an empty array, never
        // null.
        ExternalApp[] appsArray = new ExternalApp[externalApps.size()];
        for (int i = 0; i < externalApps.size(); i++) {
            appsArray[i] = externalApps.get(i);
        }
        return appsArray;
    }

    /**
     * It explodes the json to get the array of apps installed on the device
     *
     * @param context : the context
     * @param apps    : apps array
     * @return array of external apps
     */
    public static ExternalApp[] createArrayToPutMethod(Context context, JSONArray apps) {
        // Unlike createArray, this list may also hold bare ids. Any exception ends the loop, but
        // the apps gathered so far are still returned.
        Log log = new Log("[IND]ExternalApps", context);
        ArrayList<ExternalApp> externalApps = new ArrayList<>();
        try {
            if (apps != null) {
                for (int i = 0; i < apps.length(); i++) {
                    if (apps.get(i) instanceof JSONObject) {
                        JSONObject app = apps.getJSONObject(i);
                        if (app.has("androidCode")) {
                            String androidCode = app.getString("androidCode");
                            PackageInfo info = null;
                            try {
                                info = context.getPackageManager().getPackageInfo(androidCode, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            if (info != null) {
                                externalApps.add(new ExternalApp(app));
                            }
                        }
                    } else {
                        // A non-object entry is taken as a bare numeric id. Its name and
                        // androidCode stay null, and no installed-package check is made.
                        ExternalApp externalApp = new ExternalApp(null);
                        externalApp.id = apps.getInt(i);
                        externalApps.add(externalApp);
                    }
                }
            }
        } catch (NullPointerException e) {
            log.w(e.getLocalizedMessage()).writeLog();
            e.printStackTrace();
        } catch (Exception e) {
            log.w(e.getLocalizedMessage()).writeLog();
            e.printStackTrace();
        }
        ExternalApp[] appsArray = new ExternalApp[externalApps.size()];
        for (int i = 0; i < externalApps.size(); i++) {
            appsArray[i] = externalApps.get(i);
        }
        return appsArray;
    }

    /**
     * It loads external apps array from stored list of external apps
     *
     * @param context : the context
     * @return ExternalApps[]
     * @throws JSONException: if apps cannot be parse
     */
    public static ExternalApp[] getExternalAppsArrayFromStorage(Context context) throws JSONException {
        // Returns null, not an empty array, when nothing is stored. The stored text is parsed with
        // the put-method variant, so bare ids are kept.
        if (PushPreferenceUtils.Companion.getExternalApps(context) != null) {
            JSONArray apps = new JSONArray(PushPreferenceUtils.Companion.getExternalApps(context));
            return ExternalApp.createArrayToPutMethod(context, apps);
        } else {
            return null;
        }
    }

    /**
     * It returns the androidCode of the ExternalApp
     *
     * @return androidCode value
     */
    public String getAndroidCode() {
        return androidCode;
    }

    /**
     * It returns the id of the ExternalApp
     *
     * @return id value
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
