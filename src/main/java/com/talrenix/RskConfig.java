/*
 * Plain holder of configuration values with no behaviour; each field starts as null or false until
 * assigned.
 */
package com.talrenix;

public class RskConfig {
    public Integer clientId = null;
    public String username = null;
    public Boolean withJSPlugin = false;
    public String rskPluginJsUrl = null;
    public String customUserAgentAndroid = null;
    public String urlsToOpenInCustomTabs = null;
    public String urlsToOpenInNativeBrowser = null;
    public String eventNameToHideSplash = null;
    public Integer splashHideMillisDelayAfterEvent = null;
    public Boolean geolocationEnabled = false;
    public Boolean deeplinkLoadingStyle = false;
}
