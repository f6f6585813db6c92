package com.brideno.core;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
