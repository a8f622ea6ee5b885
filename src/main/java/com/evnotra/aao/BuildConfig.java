package com.evnotra.aao;

public final class BuildConfig {
    public static final boolean CRASHLYTICS_DISABLED = false;
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.evnotra.aao";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 17;
    public static final String VERSION_NAME = "1.1.11";

    public static final int BUILD_NUMBER = 17;
}
