package com.elberel.mm;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
