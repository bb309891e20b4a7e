/*
 * Reads and writes string values in one private SharedPreferences file named by
 * Constants.SHARED_PREFS_KEY, reopened on every call.
 */
package com.talrenix;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    public static Boolean checkExistVariableFromPrefs(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        return sharedPref.contains(key);
    }

    public static String getVariableFromPrefs(Context context, String key, String defaultValueOrNull) {
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        // Returns the default when the key is absent; a non-string value stored under the key
        // makes getString throw ClassCastException.
        String variableValue = sharedPref.getString(key, defaultValueOrNull);
        return variableValue;
    }

    public static void saveVariableIntoPrefs(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit writes synchronously, blocking the caller until the value is stored; its success
        // flag is ignored.
        editor.commit();
    }
}
