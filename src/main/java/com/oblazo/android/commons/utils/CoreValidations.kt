/*
 * Checks strings for a usable value: not null, not empty, and not the literal text "null"; the app
 * key and external id read from preferences must also be non-blank and have a minimum length.
 */
package com.oblazo.android.commons.utils

import android.content.Context
import android.text.TextUtils

class CoreValidations {

    companion object {
        const val TAG = "[IND]Validations"

        @JvmStatic
        fun isValidated(value: String?): Boolean {
            // Only emptiness is checked here, so a whitespace-only string passes.
            return value != null && !TextUtils.isEmpty(value) && value != "null"
        }

        @JvmStatic
        fun isAppKeyFormat(context: Context): Boolean {
            val appKey = CorePreferenceUtils.getAppKey(context)
            // "abc" fails at 3 characters while "abcd" passes; the external id below needs at
            // least 8.
            return appKey != null && !appKey.isBlank() && appKey != "null" && appKey.length >= 4
        }

        @JvmStatic
        fun isExternalIdFormat(context: Context): Boolean {
            val externalId = CorePreferenceUtils.getExternalId(context)
            return externalId != null && !externalId.isBlank() && externalId != "null" && externalId.length >= 8
        }
    }

}
