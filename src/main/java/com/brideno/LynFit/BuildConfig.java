package com.brideno.LynFit;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
