package com.gardazo.picoadventure;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
