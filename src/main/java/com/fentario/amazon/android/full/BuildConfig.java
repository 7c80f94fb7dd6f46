package com.fentario.amazon.android.full;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
