package jp.co.zalrolin.draclock;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jp.co.zalrolin.sanova";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "flavor1";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.1.0";
}
