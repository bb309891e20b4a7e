/*
 * Holds size, text and colour channel values for one styled layout element, such as the title or
 * button of InAppLayout. The JSON constructor reads size and text directly and takes a, b, g and r
 * from a nested color object, while toString writes every non-null value into one flat JSON
 * object.
 */
package com.oblazo.android.inapp.models

import org.json.JSONObject

class InAppLayoutFeatures(
    var size: String? = null,
    var text: String? = null,
    var a: String? = null,
    var b: String? = null,
    var g: String? = null,
    var r: String? = null
) {

    constructor(json: JSONObject?) : this(null, null, null, null, null, null) {
        json?.let {
            if (json.has(SIZE)) {
                this.size = json.getString(SIZE)
            }
            if (json.has(TEXT)) {
                this.text = json.getString(TEXT)
            }
            if (json.has(COLOR)) {
                val color = json.get(COLOR)
                // A color value that is not a JSONObject, such as a plain string, is ignored and
                // leaves all four channels null.
                if (color is JSONObject) {
                    if (color.has(ALPHA)) {
                        this.a = color.getString(ALPHA)
                    }
                    if (color.has(BLUE)) {
                        this.b = color.getString(BLUE)
                    }
                    if (color.has(GREEN)) {
                        this.g = color.getString(GREEN)
                    }
                    if (color.has(RED)) {
                        this.r = color.getString(RED)
                    }
                }
            }
        }
    }

    override fun toString(): String {
        val json = JSONObject()
        this.size?.let {
            json.put(SIZE, this.size)
        }
        this.text?.let {
            json.put(TEXT, this.text)
        }
        // The channels are written at the top level under their single-letter keys, not inside a
        // color object.
        this.a?.let {
            json.put(ALPHA, this.a)
        }
        this.b?.let {
            json.put(BLUE, this.b)
        }
        this.g?.let {
            json.put(GREEN, this.g)
        }
        this.r?.let {
            json.put(RED, this.r)
        }
        return json.toString()
    }

    companion object {
        private var SIZE = "size"
        private var TEXT = "text"
        private var COLOR = "color"
        private const val ALPHA = "a"
        private const val BLUE = "b"
        private const val GREEN = "g"
        private const val RED = "r"
    }
}
