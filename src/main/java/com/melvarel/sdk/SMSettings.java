package com.melvarel.sdk;

/**
 * Object used to make the SDK initialization.
 */
public class SMSettings {
    /**
     * WebServiceUrl - The url of the Melvarel Mobile Back-End.
     */
    public String WebServiceUrl;

    /**
     * ClientId - The Client Identifier.
     */
    public String ClientId;

    /**
     * Private Key.
     */
    public String PrivateKey;

    /**
     * Google Application Id.
     */
    public String GoogleApplicationId;

    /**
     * (Deprecated) Old way for defining the theme.
     */
    @Deprecated
    public SMThemeCategories Theme = SMThemeCategories.DeviceDefault;

    /**
     * ClearCacheIntervalValue will be used to clean the SDK's cache (images, server datas,...). The default value is Auto.
     */
    public SMClearCache ClearCacheIntervalValue = SMClearCache.Auto;

    /**
     * InAppMessageRefreshType - Tells the type of refresh of In-App Messages (refresh every session, daily,...)
     */
    public SMInAppRefreshType InAppMessageRefreshType = null;

    /**
     * InAppContentRefreshType - Tells the type of refresh of In-App Content (refresh every session, daily,...)
     */
    public SMInAppRefreshType InAppContentRefreshType = null;

    /**
     * Defines how the remote message must be displayed.
     */
    public SMRemoteMessageDisplayType RemoteMessageDisplayType = SMRemoteMessageDisplayType.Automatic;
}
