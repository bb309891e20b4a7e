/*
 * Holds the look of an in-app message, read from a JSON object and written back by toString. Plain
 * string keys are copied as they are, while title, button and backgroundColor values go through
 * InAppModelUtils.convertToJsonObject and become nested InAppLayoutFeatures. Any absent key leaves
 * its property null, and a null object leaves all of them null.
 */
package com.oblazo.android.inapp.models

import com.oblazo.android.inapp.Utils.InAppModelUtils
import org.json.JSONObject

class InAppLayout(
    var body: String? = null,
    var type: String? = null,
    var image: String? = null,
    var title: InAppLayoutFeatures? = null,
    var width: String? = null,
    var button: InAppLayoutFeatures? = null,
    var height: String? = null,
    var padding: String? = null,
    var borderRadius: String? = null,
    var backgroundColor: InAppLayoutFeatures? = null
) {

    /**
     * Each has check guards its getter, since org.json getters throw JSONException for a missing
     * key.
     */
    constructor(json: JSONObject?) : this(null, null, null, null, null, null, null, null, null, null) {
        json?.let {
            if (json.has(BODY)) {
                this.body = json.getString(BODY)
            }
            if (json.has(TYPE)) {
                this.type = json.getString(TYPE)
            }
            if (json.has(IMAGE)) {
                this.image = json.getString(IMAGE)
            }
            if (json.has(TITLE)) {
                // This local json shadows the outer object only inside this block, so the later
                // has checks still read the layout object.
                val json = InAppModelUtils.convertToJsonObject(json.get(TITLE))
                this.title = InAppLayoutFeatures(json)
            }
            if (json.has(WIDTH)) {
                this.width = json.getString(WIDTH)
            }
            if (json.has(HEIGHT)) {
                this.height = json.getString(HEIGHT)
            }
            if (json.has(PADDING)) {
                this.padding = json.getString(PADDING)
            }
            if (json.has(BORDER_RADIUS)) {
                this.borderRadius = json.getString(BORDER_RADIUS)
            }
            if (json.has(BUTTON)) {
                val json = InAppModelUtils.convertToJsonObject(json.get(BUTTON))
                this.button = InAppLayoutFeatures(json)
            }
            // backgroundColor is parsed only when the value's string form is longer than seven
            // characters; for example, a seven-character string is skipped and backgroundColor
            // stays null.
            if (json.has(BACKGROUND_COLOR) && json.get(BACKGROUND_COLOR).toString().length > 7) {
                val json = InAppModelUtils.convertToJsonObject(json.get(BACKGROUND_COLOR))
                this.backgroundColor = InAppLayoutFeatures(json)
            }
        }
    }

    /**
     * Writes only non-null properties; the nested features are put as their JSON text, so they
     * appear as string values rather than nested objects in the output.
     */
    override fun toString(): String {
        val json = JSONObject()
        this.body?.let {
            json.put(BODY, this.body)
        }
        this.type?.let {
            json.put(TYPE, this.type)
        }
        this.image?.let {
            json.put(IMAGE, this.image)
        }
        this.title?.let {
            json.put(TITLE, this.title.toString())
        }
        this.width?.let {
            json.put(WIDTH, this.width)
        }
        this.height?.let {
            json.put(HEIGHT, this.height)
        }
        this.padding?.let {
            json.put(PADDING, this.padding)
        }
        this.borderRadius?.let {
            json.put(BORDER_RADIUS, this.borderRadius)
        }
        this.button?.let {
            json.put(BUTTON, this.button.toString())
        }
        this.backgroundColor?.let {
            json.put(BACKGROUND_COLOR, this.backgroundColor.toString())
        }
        return json.toString()
    }

    companion object {
        private var BODY = "body"
        private var TYPE = "type"
        private var IMAGE = "image"
        private var TITLE = "title"
        private var WIDTH = "width"
        private var HEIGHT = "height"
        private var PADDING = "padding"
        private var BORDER_RADIUS = "borderRadius"
        private var BUTTON = "button"
        private var BACKGROUND_COLOR = "backgroundColor"
    }
}
