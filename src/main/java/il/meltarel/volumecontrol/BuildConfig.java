package il.meltarel.volumecontrol;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "il.meltarel.volumecontrol";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "free";
    public static final int VERSION_CODE = 27;
    public static final String VERSION_NAME = "3.1.3.27";
    public static final String ANALYTICS_TRACKER_ID = "UA-00000000-0";
    public static final boolean HAS_AD = true;
    public static final boolean SEND_ANALYTICS = true;
    public static final boolean SHOW_RATE = true;
}
