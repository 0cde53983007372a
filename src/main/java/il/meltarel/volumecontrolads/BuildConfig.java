package il.meltarel.volumecontrolads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "il.meltarel.volumecontrol";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "paid";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "3.1.1.25";
  // Fields from build type: release
  public static final String ANALYTICS_TRACKER_ID = "UA-XXXXXXXX-X";
  public static final boolean HAS_AD = false;
  public static final boolean SEND_ANALYTICS = false;
  public static final boolean SHOW_RATE = false;
}
