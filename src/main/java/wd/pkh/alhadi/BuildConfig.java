package wd.pkh.alhadi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "wd.pkh.alhadi";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.9.0";
  public static final long VERSION_CODE = 125L;
}
