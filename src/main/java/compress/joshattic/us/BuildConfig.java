package compress.joshattic.us;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "compress.joshattic.us";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 29;

  public static final String VERSION_NAME = "1.7.0";
}
