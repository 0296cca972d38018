package com.dravivo.carfactoryandroid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
