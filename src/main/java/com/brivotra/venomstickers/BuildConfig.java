package com.brivotra.venomstickers;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.brivotra.venomstickers";
    public static final String BUILD_TYPE = "release";
    public static final String CONTENT_PROVIDER_AUTHORITY = "com.brivotra.venomstickers.stickercontentprovider";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "1.1.5";
}
