package com.oblazo.android.commons.utils;

import android.content.Context;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Clase con utilidades para extraer información del dispositivo.
 */
public class DeviceUtils {

    /**
     * Produces lower-case hex, two characters per byte. For example, {0x0A, (byte) 0xFF} gives
     * "0aff". The & 0xFF turns the signed byte -1 into 255 before it is split into high and low
     * nibbles.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Obtiene en formato hexadecimal el message codificado con un algoritmo de encriptación.
     *
     * @param context   Contexto con el que se leen las preferencias.
     * @param algoritmo Algoritmo que se va a utilizar.
     * @param key       Clave que utiliza el algoritmo de encriptación para codificar el mensaje
     * @param message   Mensaje a codificar.
     * @return String con el message codificado en héxadecimal, o el message sin codificar si el cifrado está desactivado.
     */
    public static String hMac(Context context, String algoritmo, String key, String message) {
        String hMacResult = "";

        try {
            // With avoidCypher set, the message comes back unchanged, even if it is null.
            // Otherwise a null message gives "". Any exception, such as an unknown algorithm or a
            // null key, is logged and also leaves "".
            if (!CorePreferenceUtils.isAvoidCypher(context)) {
                Mac sha256_HMAC = Mac.getInstance(algoritmo);
                SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), algoritmo);
                sha256_HMAC.init(secret_key);
                if (message != null) {
                    hMacResult = bytesToHex(sha256_HMAC.doFinal(message.getBytes()));
                }
            } else {
                hMacResult = message;
            }
            android.util.Log.d("[IND]DeviceUtils",hMacResult);
        } catch (Exception e) {
            android.util.Log.e("[IND]DeviceUtils", e.toString());
        }

        return hMacResult;
    }
}
