package com.zc.tanchi1;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
