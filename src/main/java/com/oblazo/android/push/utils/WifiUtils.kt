package com.oblazo.android.push.utils

import android.content.Context
import android.net.wifi.SupplicantState

import com.oblazo.android.push.api.Client
import com.oblazo.android.push.api.requests.EventRequest

class WifiUtils {

    companion object {

        /**
         * Método para determinar si el evento debe enviarse y, si es así, adjuntar los datos correctos de Wi-Fi a la solicitud.
         * @param context Contexto
         * @param userWifi SSID of connected or disconnected network
         * @param supplicantState state of the Wi-Fi connection
         */
        @JvmStatic
        fun setWifiRequest(
            context: Context,
            userWifi: String,
            supplicantState: SupplicantState
        ) {
            // Post only when nothing is stored yet or the stored value differs from the current one
            // (the SSID when connected, an empty string when disconnected).
            // Repeats of the same value are dropped.
            val networkKey = if (supplicantState != SupplicantState.DISCONNECTED) userWifi else ""
            var isPostRequest = false
            if (PushPreferenceUtils.getNetworkSSID(context) != null) {
                if (PushPreferenceUtils.getNetworkSSID(context) != networkKey) {
                    isPostRequest = true
                }
            } else {
                isPostRequest = true
            }

            if (isPostRequest) {
                EventRequest(context).apply {
                    setEventType("update")
                    // Any supplicant state other than DISCONNECTED counts as connected.
                    if (supplicantState != SupplicantState.DISCONNECTED) {
                        setNetworkConnected(true)
                        setNetworkSSID(userWifi)
                    } else {
                        setNetworkConnected(false)
                        setNetworkSSID(null)
                    }
                    // The SSID is stored on connect and an empty string on disconnect, before posting.
                    // A later event is skipped while that stored value repeats.
                    PushPreferenceUtils.setNetworkSSID(context, networkKey)
                }.also {
                    Client.postSendNetworkEvent(it, null)
                }
            }
        }
    }

}
