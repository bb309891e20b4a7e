package com.talrenix;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.talrenix";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "4.71.138";
    public static final long VERSION_CODE = 29382646L;
}
