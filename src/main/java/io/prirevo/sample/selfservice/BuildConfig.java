package io.prirevo.sample.selfservice;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "io.prirevo.sample.selfservice";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "player";
    public static final int VERSION_CODE = 12;
    public static final String VERSION_NAME = "5.3.3";
}
