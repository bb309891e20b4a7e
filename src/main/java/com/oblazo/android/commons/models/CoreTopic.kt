/*
 * Models a topic a user can subscribe to, passed between Android components as a Parcelable. The
 * parcel constructor reads code, name, visible, subscribed and parentCode in the order
 * writeToParcel writes them; channel is not in the parcel, so a copy built from one holds the PUSH
 * default.
 */
package com.oblazo.android.commons.models

import android.os.Parcel
import android.os.Parcelable

open class CoreTopic() : Parcelable  {

    var code: String? = null
    var name: String? = null
    var channel: Channel? = Channel.PUSH//set push as default
    var visible: Boolean = false
    var subscribed: Boolean = false
    var parentCode: String? = null

    /**
     * Reads must match writeToParcel's order exactly, or values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        code = parcel.readString()
        name = parcel.readString()
        visible = parcel.readByte() == 1.toByte()
        subscribed = parcel.readByte() == 1.toByte()
        parentCode = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    open fun isSubscribed(): Boolean {
        return subscribed
    }

    open fun isVisible(): Boolean {
        return visible
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(name)
        // Each boolean is one byte, 1 for true and 0 for false; on reading, any byte other than 1
        // counts as false.
        dest.writeByte((if (visible) 1 else 0).toByte())
        dest.writeByte((if (subscribed) 1 else 0).toByte())
        dest.writeString(parentCode)
    }

    /**
     * The companion's name gives the class the static CREATOR field that Android looks up to
     * rebuild the object from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<CoreTopic> {
        override fun createFromParcel(parcel: Parcel): CoreTopic {
            return CoreTopic(parcel)
        }

        override fun newArray(size: Int): Array<CoreTopic?> {
            return arrayOfNulls(size)
        }

        //Json model
        const val JSON_TOPICS = "topics"
        const val JSON_CODE = "code"
        const val JSON_NAME = "name"
        const val JSON_CHANNEL = "channel"
        const val JSON_VISIBLE = "visible"
        const val JSON_SUBSCRIBED = "subscribed"
        const val JSON_DATA = "data"
        const val JSON_PARENT_CODE = "parentCode"
    }

}
