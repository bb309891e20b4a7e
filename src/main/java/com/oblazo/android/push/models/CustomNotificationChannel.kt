package com.oblazo.android.push.models

import android.content.Context

import com.oblazo.android.push.utils.PushPreferenceUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * Clase que almacena los datos necesarios para crear un canal personalizado
 */
data class CustomNotificationChannel(
    var channelID: String,
    var channelName: String
) {

    companion object {
        /**
         * Stored values are read with these keys, so renaming them orphans saved channels.
         */
        const val CHANNEL_ID = "channelID"
        const val CHANNEL_NAME = "channelName"

        fun getCurrentNotificationChannel(context: Context): CustomNotificationChannel? {
            val notificationChannelStringObject =
                PushPreferenceUtils.getCustomNotificationChannel(context)

            // With no stored channel, this returns null instead of hitting a parse error.
            if (notificationChannelStringObject.isNullOrEmpty()) {
                return null
            }

            try {
                // Convierte la cadena JSON a un objeto JSONObject
                val json = JSONObject(notificationChannelStringObject)

                // Obtiene los campos "channelID" y "channelName" del objeto JSON
                val id = json.getString(CHANNEL_ID)
                // getString throws when a key is absent, so a partial stored object also ends in
                // null.
                val name = json.getString(CHANNEL_NAME)

                // Crea y devuelve un objeto CustomNotificationChannel con los campos especificados
                return CustomNotificationChannel(id, name)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * Método que genera un objeto JSON a partir de la clase
     * @return JSONObject con los datos del canal
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        // If put fails, the object is returned with whatever keys were already set.
        return try {
            json.put(CHANNEL_ID, channelID)
            json.put(CHANNEL_NAME, channelName)
            json
        } catch (e: JSONException) {
            e.printStackTrace()
            json
        }
    }

    /**
     * Obtiene una cadena JSON a partir de datos de objeto
     *
     * @return Cadena JSON
     */
    override fun toString(): String {
        // Output such as {"channelID":"a","channelName":"b"} is what getCurrentNotificationChannel
        // parses back.
        return toJson().toString()
    }

}
