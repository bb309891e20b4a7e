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
            // Post only when no SSID is stored yet or the SSID differs from the stored one.
            // Repeats of the same SSID are dropped.
            var isPostRequest = false
            if (PushPreferenceUtils.getNetworkSSID(context) != null) {
                if (PushPreferenceUtils.getNetworkSSID(context) != userWifi) {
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
                    // The SSID is stored even on disconnect, before posting. A later event for the
                    // same SSID is therefore skipped whatever its state.
                    PushPreferenceUtils.setNetworkSSID(context, userWifi)
                }.also {
                    Client.postSendNetworkEvent(it, null)
                }
            }
        }
    }

}
