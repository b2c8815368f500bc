package com.belravan.unnayan;

/**
 * Build constants that the Android Gradle plugin would generate for the debug variant.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.belravan.unnayan";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 19;
    public static final String VERSION_NAME = "1.9";
}
