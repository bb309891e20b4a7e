/*
 * Fills the inherited CorePush fields, plus an action and a button list, from an inbox message
 * JSON object. Nothing is read unless json is non-null and has an appKey; otherwise every field
 * keeps its default and action stays null. Several keys accept more than one JSON shape and are
 * normalised here. Encrypted payloads are decrypted through SecretDataUtils when a context is
 * given.
 */
package com.oblazo.android.inbox.models

import android.content.Context
import com.oblazo.android.commons.models.CorePush
import com.oblazo.android.commons.models.Layout
import com.oblazo.android.commons.utils.SecretDataUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Entidad del push de inbox
 */
class InboxPush(context: Context?, val json: JSONObject?): CorePush() {

    var action: InboxPushAction? = null
    var buttons: ArrayList<InboxPushButton>? = null

    init {

        if(json != null && json.has("appKey")) {
            appKey = json.getString("appKey")
            // id fills both id and pushId. A later pushId key overrides pushId only.
            if (json.has("id")) {
                id = json.getInt("id")
                pushId = json.getInt("id")
            }
            if(json.has("title")){
                title = json.getString("title")
            }
            if(json.has("body")){
                body = json.getString("body")
            }
            if(json.has("icon")){
                icon = json.getString("icon")
            }
            if(json.has("image")){
                image = json.getString("image")
            }
            if(json.has("isDisposable")){
                isDisposable = json.getBoolean("isDisposable")
            }
            if (json.has("gif")) {
                val gif = json.get("gif")
                var arrayGif = JSONArray()
                // A string starting with "[" is parsed as a JSON array, and any other string
                // becomes a one-element array, so "a.gif" gives ["a.gif"]. A value that is not a
                // string must already be a JSONArray, or the cast throws.
                if (gif is String) {
                    if (gif.startsWith("[")) {
                        arrayGif = JSONArray(gif)
                    } else {
                        arrayGif = JSONArray("[\"$gif\"]")
                    }
                } else {
                    arrayGif = gif as JSONArray
                }
                // An empty array leaves gif unchanged instead of setting an empty list.
                if (arrayGif.length() > 0) {
                    this.gif = ArrayList()
                    for (i in 0 until arrayGif.length()) {
                        this.gif?.add(arrayGif.getString(i))
                    }
                }
            }
            // Inside the appKey branch action is never null: a missing key still yields an
            // InboxPushAction built from null.
            action = if (json.has(InboxPushAction.ACTION)) {
                InboxPushAction(json.get(InboxPushAction.ACTION))
            } else {
                InboxPushAction(null)
            }
            if (json.has(InboxPushButton.BUTTONS)) {
                val buttons = json.get(InboxPushButton.BUTTONS)
                var arrayButtons = JSONArray()
                // Unlike gif, a string here must be complete JSON array text; a bare value makes
                // the JSONArray constructor throw.
                if (buttons is String)
                    arrayButtons = JSONArray(buttons)
                else
                    arrayButtons = buttons as JSONArray
                // buttons stays null for an empty array; each element, whether an object or JSON
                // text, is parsed by InboxPushButton.
                if (arrayButtons.length() > 0) {
                    this.buttons = ArrayList()
                    for (i in 0 until arrayButtons.length()) {
                        this.buttons?.add(InboxPushButton(arrayButtons.get(i)))
                    }
                }
            }
            // The native layout is the default, and parseLayout also falls back to it for unknown
            // names.
            this.layout = Layout.layout_native
            if(json.has("layout")){
                val lay = json.getString("layout")
                this.layout = parseLayout(lay)
            }
            if(json.has("data")){
                data = json.getString("data")
            }
            // && binds tighter than ||, so each branch pairs a type check with its own test.
            // Boolean true, a string equal to "true" ignoring case, or a non-zero int turns silent
            // on, while "yes", 0 or a missing key leave it false.
            silent = json.has("silent")
                    && (json.get("silent") is Boolean && json.getBoolean("silent")
                    || json.get("silent") is String && json.getString("silent").toBoolean()
                    || json.get("silent") is Int && json.getInt("silent") != 0)
            // Without a context the secured payload is skipped entirely. When securedKey is
            // present the payload is decrypted with the private key obtained from the context;
            // otherwise the raw string is stored.
            if(json.has("securedData") && context != null) {
                val securedData: String?
                if (json.has("securedKey")) {
                    securedData = SecretDataUtils().decryptPush(
                        SecretDataUtils().getPrivateKey(context),
                        json.getString("securedKey"),
                        json.getString("securedData")
                    )
                } else {
                    securedData = json.getString("securedData")
                }
                this.securedData = securedData
            }
            if(json.has("sendingId")){
                // getString coerces numbers, so a numeric sendingId of 42 is stored as "42";
                // campaignId works the same way.
                sendingId = json.getString("sendingId")
            }
            if(json.has("campaignId")){
                campaignId = json.getString("campaignId")
            }
            if (json.has("pushId")) {
                this.pushId = json.getInt("pushId")
            }
            if(json.has("journeyStateId")) {
                // An Int is taken as is, and a String is converted with toInt, which throws on
                // non-numeric text. Any other type, such as a double, leaves the field unchanged,
                // and the two fields below follow the same rule.
                if (json.get("journeyStateId") is Int) {
                    this.journeyStateId = json.getInt("journeyStateId")
                } else if (json.get("journeyStateId") is String) {
                    this.journeyStateId = json.getString("journeyStateId").toInt()
                }
            }
            if(json.has("cjCurrentStateId")) {
                if (json.get("cjCurrentStateId") is Int) {
                    this.cjCurrentStateId = json.getInt("cjCurrentStateId")
                } else if (json.get("cjCurrentStateId") is String) {
                    this.cjCurrentStateId = json.getString("cjCurrentStateId").toInt()
                }
            }
            if(json.has("journeyExecution")) {
                if (json.get("journeyExecution") is Int) {
                    this.journeyExecution = json.getInt("journeyExecution")
                } else if (json.get("journeyExecution") is String) {
                    this.journeyExecution = json.getString("journeyExecution").toInt()
                }
            }
            if(json.has("sendEventAck")) {
                    // getBoolean accepts a boolean or the strings "true" and "false" and throws
                    // for anything else.
                    this.sendEventAck = json.getBoolean("sendEventAck")
            }
        }

    }

    /**
     * Matches the three known layout names exactly and case-sensitively; every other string, such
     * as "Custom", gives layout_native.
     */
    fun parseLayout(str: String): Layout?{
        if("half_width" == str){
            return Layout.half_width
        } else if("full_width" == str){
            return Layout.full_width
        } else if("custom" == str){
            return Layout.custom
        }
        return Layout.layout_native
    }
}
