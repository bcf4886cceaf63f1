package com.fenbetix.tempnumber;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
