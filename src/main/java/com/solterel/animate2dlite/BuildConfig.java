package com.solterel.animate2dlite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
