package com.jaltatia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * Utilidad para obtener los datos de configuración del dispositivo
 */
public class SecurityConfigUtils {

    private final Context context;

    private String deviceModel = null;
    private String deviceId = null;

    public SecurityConfigUtils(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Identifica con que modelo de dispositivo esta interactuando el usuario,
     * con el formato "FABRICANTE MODELO - VERSION_ANDROID"
     */
    public String getDeviceModel() {
        // Built once per instance and then reused. Example result: "MAKER X1 - 9".
        if (deviceModel == null) {
            String androidOS = Build.VERSION.RELEASE;
            this.deviceModel = Build.MANUFACTURER + " " + Build.MODEL + " - " + androidOS;
            return this.deviceModel;
        }
        return this.deviceModel;
    }

    /**
     * Metodo encargado de identificar el dispositivo sobre el cual se está ejecutando la aplicación.
     * El identificador devuelto se obtiene a partir de los siguientes datos:
     * - UUID del id del Android, si está disponible
     * - UUID del serial number del dispositivo, si está disponible
     * - El Modelo del dispositivo
     *
     * @return identificador del dispositivo. "null" si es imposible generarlo.
     */
    public String getDeviceId() {

        String result;
        // The first non-null candidate is cached in deviceId, so later calls skip the chain. The
        // "null" text is returned but never stored, so the next call tries again.
        if (deviceId == null) {

            // El identificador por defecto del dispositivo es la versión UUID del android id
            result = deviceId =  getUUIDAndroidId();

            // Si por algún motivo no se puede obtener el androidID aplicamos como contigencia el serial number
            result = deviceId = result == null ? getUUIDSerialNumber() : result;

            // Si por algún motivo no se puede obtener el android id, ni el serial number, aplicamos como contigencia el modelo
            result = deviceId = result == null ? getUUIDModel() : result;

            // Si la resolucion del id ha sido fallida devolvemos "null" como identificador de dispositivo
            result = result == null ? "null" : result;
        } else {
            result = deviceId;
        }
        return result;


    }

    /**
     * Obtiene el firmware con el que está siendo ejecutada la aplicación.
     */
    public String getFirmware() {

        String versionCode = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = "" + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("Error getting version code ",e);
        }

        // Example: versionCode 70 gives "3001_01_70". If the package lookup fails, the suffix is
        // empty and the result is "3001_01_".
        return "3001" + "_" + "01" + "_" + versionCode;
    }

    // Private methods

    @Nullable
    private String getUUIDAndroidId () {
        try {
            // A null ANDROID_ID makes getBytes throw. The catch turns that into null, so
            // getDeviceId falls back to the serial number.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes is deterministic, so the same id always yields the same UUID
            // string.
            return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    @Nullable
    private String getUUIDSerialNumber() {
        try {
            return UUID.nameUUIDFromBytes(android.os.Build.SERIAL.getBytes()).toString();
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    @Nullable
    private String getUUIDModel() {
        try {
            // Returns the plain model text, not a UUID, so ids from this fallback have a different
            // format from the other two.
            return getDeviceModel();
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }
}
