package com.lansavo.pellavio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
