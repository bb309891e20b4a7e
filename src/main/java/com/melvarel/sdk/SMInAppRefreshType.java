package com.melvarel.sdk;

/**
 * How often In-app Messages and Contents are fetched again. Stored by constant name.
 */
public enum SMInAppRefreshType {
    None,
    Minutely,
    Hourly,
    Daily
}
