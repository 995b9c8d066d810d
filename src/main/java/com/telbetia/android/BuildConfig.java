package com.telbetia.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
