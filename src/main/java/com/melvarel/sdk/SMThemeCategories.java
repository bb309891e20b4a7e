package com.melvarel.sdk;

/**
 * Enum used by the SMSettings (deprecated).
 */
public enum SMThemeCategories {
    /**
     * Used only by the deprecated SMSettings.Theme field, which defaults to DeviceDefault.
     */
    Theme, DeviceDefault, Holo, Material, AppCompat
}
