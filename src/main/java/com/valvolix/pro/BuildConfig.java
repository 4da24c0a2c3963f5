package com.valvolix.pro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
