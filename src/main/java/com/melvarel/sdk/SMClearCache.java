package com.melvarel.sdk;

/**
 * How long cached items are kept. Auto keeps them a week when In-app Messages are activated and a
 * day otherwise; None keeps them until replaced.
 */
public enum SMClearCache {
    Auto,
    None,
    Day,
    Week,
    Month,
    Quarter
}
