package com.oblazo.android.commons.models

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oblazo.android.commons.utils.CorePreferenceUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Action of a push, a button or an in-app: `{"type": "url|deeplink|app|none", "url": …, "destroy": …}`,
 * given as an object or as its text (null: no action).
 */
open class CoreAction @Throws(JSONException::class) constructor(obj: Any?) {

    enum class Type(val value: String) {
        URL("url"), DEEPLINK("deeplink"), APP("app"), NOACTION("none");

        companion object {
            @JvmStatic
            fun fromValue(value: String?): Type = values().firstOrNull { it.value.equals(value, true) } ?: NOACTION
        }
    }

    var type: Type = Type.NOACTION
    var url: String? = null
    var destroy: Boolean = true

    init {
        val json = when (obj) {
            null, JSONObject.NULL, "null" -> null
            is JSONObject -> obj
            else -> JSONObject(obj.toString())
        }
        json?.let {
            type = Type.fromValue(it.optString("type"))
            url = if (it.has("url")) it.getString("url") else null
            destroy = it.optBoolean("destroy", true)
        }
    }

    /**
     * The intent that carries the action out: the url for URL, DEEPLINK and APP, otherwise the
     * default activity (the one the SDK opens on clicks) or, without one, the app's launch intent.
     */
    open fun getIntent(context: Context): Intent {
        val intent = if (type != Type.NOACTION && url != null) Intent(Intent.ACTION_VIEW, Uri.parse(url))
            else CorePreferenceUtils.getDefaultActivity(context)?.let { Intent().setClassName(context, it) }
                ?: context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent()
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    open fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("type", type.value)
        json.put("url", url)
        json.put("destroy", destroy)
        return json
    }

    override fun toString(): String {
        return toJson().toString()
    }
}
