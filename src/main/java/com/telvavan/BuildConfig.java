package com.telvavan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
