/*
 * Holds the push SDK settings and writes them to shared preferences. An instance is filled either
 * by the Builder, with values from the app, or by the JSON constructor, with values read from a
 * nested "configuration" object. Most values come from CoreConfiguration getters, and the fields
 * here carry the push-specific ones. updateConfiguration reads the force field to choose what to
 * overwrite. Some preferences are written only when unset or forced, location and remote-derived
 * values only when forced, and local app settings such as URLs and log level only when not forced.
 */
package com.oblazo.android.push;

import android.content.Context;

import com.oblazo.android.commons.CoreConfiguration;
import com.oblazo.android.commons.models.BackgroundRequestsState;
import com.oblazo.android.commons.models.LayoutBasic;
import com.oblazo.android.commons.models.LogLevel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.SecretDataUtils;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.push.models.CustomNotificationChannel;
import com.oblazo.android.push.utils.PushPreferenceUtils;
import com.oblazo.android.push.utils.ServiceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Representa un archivo de configuración para poder enviar parámetros añadidos
 * por el usuario
 **/

public class Configuration extends CoreConfiguration{


    /**
     * Enabled para el refresco de coordenadas de red
     */
    private boolean networkEventsEnabled = false;
    /**
     * Minutos para el refresco de coordenadas de red
     */
    private int networkUpdateMinutes = 0;
    /**
     * Indica si se muestra el InApp
     */
    private Boolean inAppEnabled = null;

    /**
     * Written to preferences only when non-null, so leaving it unset keeps whatever channel is
     * already stored.
     */
    private CustomNotificationChannel customNotificationChannel;

    /**
     * Sender Id
     */
    private String senderId;

    /**
     * Stays null unless the JSON has "inboxAuthMode"; a forced update stores it as it is, null
     * included.
     */
    private String inboxauthMode = null;

    /**
     * Holds "true", "false" or null; null means the JSON had no such key, and the stored
     * secured-data flag is then left untouched.
     */
    private String secureSendingEnabled;

    /**
     * Stored only when secureSendingEnabled is "true".
     */
    private String secureSendingAppPublicKey;

    /**
     * The JSON constructor only ever sets this to custom; any other layout name leaves it null and
     * nothing is stored.
     */
    private LayoutBasic layoutBasic = null;

    /**
     * Kept on the instance after updateConfiguration(Context, boolean), so a later call to the
     * one-argument overload reuses the last value.
     */
    private boolean force;

    /**
     * Defaults to TRUE and is not written to preferences by updateConfiguration.
     */
    private Boolean autoRequestPushPermission = Boolean.TRUE;

    private boolean alwaysLaunchOnInit = false;

    private boolean wifiFilterEnabled = false;

    /**
     * Default inbox URL, replaced through the Builder and stored only on non-forced updates.
     */
    private String urlInboxApi = "https://localhost:8443/inbox/v1";

    /**
     * Three-state value: both constructors start it at NO_ASSIGN, and JSON true maps to ENABLED,
     * false to DISABLED; it is stored only on forced updates.
     */
    private BackgroundRequestsState configRemoteBackgroundRequestsDisabled;


    /**
     * Actualiza la configuración guardada indicando si el update es forzado.
     */
    public void updateConfiguration(Context appContext, boolean force) {
        // Set before delegating because the one-argument method reads the field, not a parameter.
        this.force = force;
        updateConfiguration(appContext);
    }

    /**
     * Función para actualizar la configuración guardada en preferencias.
     */
    @Override
    public void updateConfiguration(Context appContext){
        // Used only for the debug line that prints the cleaned public key.
        Log log = new Log("[IND][CONFIG]", appContext);
        // Written only when the stored default activity is missing or differs from this one.
        if (getDefaultActivity()!=null
                && (CorePreferenceUtils.getDefaultActivity(appContext)==null
                || !CorePreferenceUtils.getDefaultActivity(appContext).equals(getDefaultActivity())))
            CorePreferenceUtils.setDefaultActivity(appContext, getDefaultActivity());
        // Null means the JSON lacked the key, so skipping it keeps the stored value.
        if (inAppEnabled != null)
            CorePreferenceUtils.setInAppConfigurationEnabled(appContext, inAppEnabled);
        // Unlike most values here, the disabled-push flag is written on every call.
        PushPreferenceUtils.Companion.setDisabledPushService(appContext, getDisabledPushService());
        // Touches the enabled flag only if the API is already enabled in preferences or the update
        // is forced; a value of 0, such as JSON "enabled": false, is skipped and the stored flag
        // stays as it was.
        if (CorePreferenceUtils.getApiEnabled(appContext) || force) {
            if (getEnabled() != 0) {
                CorePreferenceUtils.setApiEnabled(appContext, getEnabled());
            }
        }
        if (getAppKey()!=null){
            CorePreferenceUtils.setAppKey(appContext, getAppKey());
        }
        if (senderId!=null){
            PushPreferenceUtils.Companion.setSenderId(appContext, senderId);
        }
        // The product name is written on first run, when none is stored, or when forced. Without
        // Google services, an optional helper class is queried by reflection. If it reports true,
        // a flag is set and the name is swapped for the fixed string below before being saved.
        if ((CorePreferenceUtils.getProductName(appContext)==null || force) && getProductName()!=null) {
            if (!ServiceUtils.isGoogleServicesEnabled(appContext)) {
                // When the helper class is not found, no flag is written here, but the product
                // name is still stored below.
                Class clazz = Utils.isImplementedClass("com.oblazo.android.hms.utils.HMSUtils");
                if (clazz != null) {
                    try {
                        // Looked up by name with a single Context parameter; a missing method or a
                        // failing call lands in the catch, which clears the flag.
                        Method method = clazz.getDeclaredMethod("isHarmonyEnabled", Context.class);
                        Boolean enabled = (Boolean) method.invoke(clazz, appContext);
                        // Null-safe unboxing: a null result is treated like false.
                        if (enabled != null && enabled) {
                            CorePreferenceUtils.setHarmonyEnabled(appContext, true);
                            setProductName("harmony");
                        } else {
                            CorePreferenceUtils.setHarmonyEnabled(appContext, false);
                        }
                    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        e.printStackTrace();
                        CorePreferenceUtils.setHarmonyEnabled(appContext, false);
                    }
                }
            } else {
                // With Google services present the flag is always cleared.
                CorePreferenceUtils.setHarmonyEnabled(appContext, false);
            }
            // Runs after the branch, so a name replaced above is the one that gets saved.
            CorePreferenceUtils.setProductName(appContext, getProductName());
        }
        if ((CorePreferenceUtils.getProductVersion(appContext)==null || force)
                && getProductVersion()!=null)
            CorePreferenceUtils.setProductVersion(appContext, getProductVersion());
        // A stored sync time of 0 counts as unset.
        if (CorePreferenceUtils.getServiceSyncTime(appContext)==0 || force)
            CorePreferenceUtils.setServiceSyncTime(appContext, getServiceSyncTime());
        // Written when a start is already stored or the update is forced; with nothing stored and
        // no force, the preference stays empty.
        if (CorePreferenceUtils.getMaintenanceStart(appContext)!=null || force)
            CorePreferenceUtils.setMaintenanceStart(appContext, getMaintenanceStart());
        if (CorePreferenceUtils.getMaintenanceEnd(appContext)!=null || force)
            CorePreferenceUtils.setMaintenanceEnd(appContext, getMaintenanceEnd());
        // Forced-only block: location and remote-derived values overwrite preferences as they are,
        // including a null auth mode and NO_ASSIGN.
        if (force) {
            CorePreferenceUtils.setLocationEnabled(appContext, getLocationEnabled());
            CorePreferenceUtils.setLocationAccuracy(appContext, getLocationAccuracy());
            CorePreferenceUtils.setLocationDistance(appContext, getLocationDistance());
            CorePreferenceUtils.setLocationUpdateMinutes(appContext, getLocationUpdateMinutes());
            PushPreferenceUtils.Companion.setNetworkUpdateMinutes(appContext, networkUpdateMinutes);
            CorePreferenceUtils.setInboxAuthMode(appContext, inboxauthMode);
            CorePreferenceUtils.setConfigRemoteBackgroundRequestsDisabled(appContext, configRemoteBackgroundRequestsDisabled);
        }
        // Network events stay on only if this config enables the wifi filter and the stored
        // network-events flag is already true. Otherwise the flag is cleared and set back to true
        // only when the stored wifi filter flag and this config's networkEventsEnabled are both
        // true. The stored wifi filter read here is the previous value, because it is rewritten
        // further down. Example: a local wifi filter set to false, a stored filter of true and a
        // JSON networkEventsEnabled of true give true.
        if (wifiFilterEnabled && PushPreferenceUtils.Companion.getNetworkEventsEnabled(appContext)) {
            PushPreferenceUtils.Companion.setNetworkEventsEnabled(appContext, true);
        } else {
            // Cleared first, so the result stays false unless the inner true branch runs.
            PushPreferenceUtils.Companion.setNetworkEventsEnabled(appContext, false);
            if (PushPreferenceUtils.Companion.getWifiFilterEnabled(appContext) && networkEventsEnabled) {
                PushPreferenceUtils.Companion.setNetworkEventsEnabled(appContext, true);
            } else {
                PushPreferenceUtils.Companion.setNetworkEventsEnabled(appContext, false);
            }
        }
        // Non-forced block: local app settings are stored here, so a forced update from remote
        // JSON leaves them unchanged.
        if (!force) {
            PushPreferenceUtils.Companion.setWifiFilterEnabled(appContext, wifiFilterEnabled);
            CorePreferenceUtils.setLogLevel(appContext, getLogLevel());
            CorePreferenceUtils.setApiURL(appContext, getUrlDeviceApi());
            CorePreferenceUtils.setInBoxApiURL(appContext, urlInboxApi);
            PushPreferenceUtils.Companion.setAlwaysLaunchOnInit(appContext, alwaysLaunchOnInit);
            CorePreferenceUtils.setAvoidCypher(appContext, getAvoidCypher());
            // A null background setting is stored as false.
            if (getBackgroundRequestsDisabled() != null) {
                CorePreferenceUtils.setBackgroundRequestsDisabled(appContext, getBackgroundRequestsDisabled());
            } else CorePreferenceUtils.setBackgroundRequestsDisabled(appContext, false);
            // Null and 0 both store 0; any other value, such as 5000, is stored as it is.
            if (getTimeoutRequestsInMilliseconds() == null || getTimeoutRequestsInMilliseconds() == 0) {
                CorePreferenceUtils.setTimeoutRequests(appContext, 0);
            } else {
                CorePreferenceUtils.setTimeoutRequests(appContext, getTimeoutRequestsInMilliseconds());
            }
        }
        if (layoutBasic != null) {
            PushPreferenceUtils.Companion.setLayoutBasic(appContext, layoutBasic);
        }
        // Any value other than "true" stores false.
        if (secureSendingEnabled!=null){
            CorePreferenceUtils.setSecuredDataEnabled(appContext, secureSendingEnabled.equals("true"));
            if (secureSendingEnabled.equals("true") && secureSendingAppPublicKey!=null) {
                String publicKey = secureSendingAppPublicKey;
                SecretDataUtils secretDataUtils = new SecretDataUtils();
                // The key is cleaned before it is logged and stored, so only the cleaned form
                // reaches preferences.
                publicKey = secretDataUtils.cleanKey(publicKey);
                log.d("updateConfiguration: " + publicKey).writeLog();
                CorePreferenceUtils.setSecureSendingAppPublicKey(appContext, publicKey);
            }
        }
        if (customNotificationChannel != null) {
            PushPreferenceUtils.setCustomNotificationChannel(appContext, customNotificationChannel);
        }
    }


    /**
     * Extrae un objeto de configuración bajo formato json
     *
     * @param jsonObject Objeto json con la configuración
     */
    public Configuration(JSONObject jsonObject) {
        // Defaults are set before parsing, so missing keys mean enabled, with no remote background
        // state. Product name and version are not set here, unlike in the private constructor.
        configRemoteBackgroundRequestsDisabled = BackgroundRequestsState.NO_ASSIGN;
        this.setEnabled(1);
        try {
            // A null object or one without "configuration" leaves only the defaults.
            if (jsonObject != null && jsonObject.has("configuration")) {
                JSONObject configuration = jsonObject.getJSONObject("configuration");
                if (configuration.has("enabled")) {
                    // The JSON boolean is mapped to 1 or 0, the form the enabled check expects.
                    this.setEnabled(configuration.getBoolean("enabled")?1:0);
                }
                if (configuration.has("locationEnabled")) {
                    this.setLocationEnabled(configuration.getBoolean("locationEnabled"));
                }
                if (configuration.has("locationAccuracy")) {
                    this.setLocationAccuracy(configuration.getInt("locationAccuracy"));
                }
                if (configuration.has("locationDistance")) {
                    this.setLocationDistance(configuration.getInt("locationDistance"));
                }
                if (configuration.has("locationUpdateMinutes")) {
                    this.setLocationUpdateMinutes(configuration.getInt("locationUpdateMinutes"));
                }
                if (configuration.has("serviceSyncTime")) {
                    this.setServiceSyncTime(configuration.getInt("serviceSyncTime"));
                }
                if (configuration.has("networkUpdateMinutes")) {
                    this.networkUpdateMinutes = configuration.getInt("networkUpdateMinutes");
                }
                if (configuration.has("networkEventsEnabled")) {
                    this.networkEventsEnabled = configuration.getBoolean("networkEventsEnabled");
                }
                if (configuration.has("maintenanceWindow")) {
                    // Start and end are read separately, so a window with only one of them sets
                    // only that value.
                    JSONObject maintenanceWindow = configuration.getJSONObject("maintenanceWindow");
                    if (maintenanceWindow.has("start")){
                        this.setMaintenanceStart(maintenanceWindow.getString("start"));
                    }
                    if (maintenanceWindow.has("end")){
                        this.setMaintenanceEnd(maintenanceWindow.getString("end"));
                    }
                }
                if (configuration.has("inAppEnabled")) {
                    this.inAppEnabled = configuration.getBoolean("inAppEnabled");
                }
                if (configuration.has("inboxAuthMode")) {
                    this.inboxauthMode = configuration.getString("inboxAuthMode");
                }
                if (configuration.has("secureSendingEnabled")) {
                    // Kept as a string so that null can mark an absent key.
                    this.secureSendingEnabled = configuration.getBoolean("secureSendingEnabled")?"true":"false";
                }
                if (configuration.has("secureSendingAppPublicKey")) {
                    this.secureSendingAppPublicKey = configuration.getString("secureSendingAppPublicKey");
                }
                if (configuration.has("backgroundRequestsDisabled")) {
                    if (configuration.getBoolean("backgroundRequestsDisabled")){
                        this.configRemoteBackgroundRequestsDisabled = BackgroundRequestsState.ENABLED;
                    } else {
                        this.configRemoteBackgroundRequestsDisabled = BackgroundRequestsState.DISABLED;
                    }
                }
                if (configuration.has("layoutBasic")) {
                    String layout = configuration.getString("layoutBasic");
                    // Only the exact name "custom" is recognized; other strings are ignored.
                    if (layout.equals(LayoutBasic.custom.name())) {
                        layoutBasic = LayoutBasic.custom;
                    }
                }
            }
        } catch (JSONException e) {
            // A wrong type on any key stops parsing. Fields read before it keep their values, and
            // later ones keep their defaults.
            e.printStackTrace();
        }
    }

    /**
     * Reached only through the Builder; it sets product name and version defaults, which
     * updateConfiguration stores when none are saved yet.
     */
    private Configuration(){
        configRemoteBackgroundRequestsDisabled = BackgroundRequestsState.NO_ASSIGN;
        this.setProductName("android");
        this.setProductVersion("5.24.3");
    }

    /**
     *
     * @return si está configurable el permiso de push automáticamente
     */
    public Boolean getAutoRequestPushPermission() {
        return autoRequestPushPermission;
    }

    /**
     *
     * @return Inbox auth mode si existe
     */
    public String getInboxauthMode() {
        return inboxauthMode;
    }

    /**
     *
     * @return la clave pública de cifrado
     */
    public String getSecureSendingAppPublicKey() {
        return secureSendingAppPublicKey;
    }

    /**
     *
     * @return sender id para el objeto de configuración
     */
    public String getSenderId() {
        return senderId;
    }

    /**
     *
     * @return indica si el update de la configuración es forzado
     */
    public boolean isForce() {
        // Reflects the flag from the last two-argument updateConfiguration call, or false if none
        // ran.
        return force;
    }

    /**
     *
     * @return indica si está habilitado el In App
     */
    public boolean isInAppEnabled() {
        // A null value, meaning the key was absent from the JSON, reads as false.
        return Boolean.TRUE.equals(inAppEnabled);
    }

    /**
     *
     * @return indica si la geolocalización está habilitada
     */
    public boolean isLocationEnabled() {
        return this.getLocationEnabled();
    }

    /**
     *
     * @return indica si están habilitados los eventos de red
     */
    public boolean isNetworkEventsEnabled() {
        return networkEventsEnabled;
    }

    /**
     *
     * @return indica si la plataforma está habilitada
     */
    public boolean isPlatformEnabled() {
        // Only the value 1 counts as enabled.
        return this.getEnabled() == 1;
    }

    /**
     *
     * @return indica si el push está desactivado
     */
    public boolean isPushServiceDisabled() {
        return this.getDisabledPushService();
    }

    /**
     *
     * @param autoRequestPushPermission modifica si se debe pedir permiso de push automáticamente
     */
    public void setAutoRequestPushPermission(Boolean autoRequestPushPermission) {
        this.autoRequestPushPermission = autoRequestPushPermission;
    }

    /**
     * Permite establecer un custom NotificationChannel pasado como parámetro.
     *
     * @param customNotificationChannel to set.
     */
    public void setCustomNotificationChannel(CustomNotificationChannel customNotificationChannel) {
        this.customNotificationChannel = customNotificationChannel;
    }

    /**
     * Builds a Configuration for app-side setup: the constructor fills the key, sender id and
     * DEBUG log level, and each setter writes one field on the same instance and returns the
     * builder for chaining.
     */
    public static class Builder {

        /**
         * The one instance handed out by build; setter calls after build still change that
         * returned object.
         */
        Configuration configuration;

        public Builder(String appKey, String senderId) {
            this.configuration = new Configuration();
            configuration.setAppKey(appKey);
            configuration.senderId = senderId;
            configuration.setLogLevel(LogLevel.DEBUG);
        }

        /**
         * Returns the shared instance itself, not a copy.
         */
        public Configuration build() {
            return configuration;
        }

        public Builder setAlwaysLaunchOnInit(boolean alwaysLaunchOnInit) {
            configuration.alwaysLaunchOnInit = alwaysLaunchOnInit;
            return this;
        }

        public Builder setAutoRequestPermissionLocation(boolean autoRequestPermissionLocation) {
            configuration.setAutoRequestPermissionLocation(autoRequestPermissionLocation);
            return this;
        }

        public Builder setAutoRequestPermissionTelephony(boolean autoRequestPermissionTelephony) {
            configuration.setAutoRequestPermissionTelephony(autoRequestPermissionTelephony);
            return this;
        }

        /**
         * The primitive is boxed into the Boolean field, so this path never leaves it null.
         */
        public Builder setAutoRequestPushPermission(boolean autoRequestPushPermission) {
            configuration.autoRequestPushPermission = autoRequestPushPermission;
            return this;
        }

        public Builder setAvoidCypher(boolean avoidCypher) {
            configuration.setAvoidCypher(avoidCypher);
            return this;
        }

        public Builder setBackgroundRequestsDisabled(boolean disabled) {
            configuration.setBackgroundRequestsDisabled(disabled);
            return this;
        }

        public Builder setCustomNotificationChannel(
                CustomNotificationChannel customNotificationChannel) {
            configuration.setCustomNotificationChannel(customNotificationChannel);
            return this;
        }

        public Builder setDefaultActivity(String defaultActivity) {
            configuration.setDefaultActivity(defaultActivity);
            return this;
        }

        /**
         * Accepts any layout value, unlike the JSON constructor, which recognizes only custom.
         */
        public Builder setLayoutBasic(LayoutBasic layoutBasic) {
            configuration.layoutBasic = layoutBasic;
            return this;
        }

        /**
         * Overrides the DEBUG level set in the Builder constructor.
         */
        public Builder setLogDebug(LogLevel logLevel) {
            configuration.setLogLevel(logLevel);
            return this;
        }

        public Builder setProductName(String productName) {
            configuration.setProductName(productName);
            return this;
        }

        public Builder setProductVersion(String productVersion) {
            configuration.setProductVersion(productVersion);
            return this;
        }

        public Builder setPushServiceDisabled(boolean disabledPushService) {
            configuration.setDisabledPushService(disabledPushService);
            return this;
        }

        public Builder setTimeoutRequestsInMilliseconds(int timeoutRequestsInMilliseconds) {
            configuration.setTimeoutRequestsInMilliseconds(timeoutRequestsInMilliseconds);
            return this;
        }

        public Builder setUrlDeviceApi(String urlDeviceApi) {
            configuration.setUrlDeviceApi(urlDeviceApi);
            return this;
        }

        /**
         * Replaces the default inbox URL, which is stored on non-forced updates.
         */
        public Builder setUrlInboxApi(String urlInboxApi) {
            configuration.urlInboxApi = urlInboxApi;
            return this;
        }

        /**
         * Stored on non-forced updates and read by the network-events decision in
         * updateConfiguration.
         */
        public Builder wifiFilterEnabled(boolean wifiFilterEnabled) {
            configuration.wifiFilterEnabled = wifiFilterEnabled;
            return this;
        }
    }
}
