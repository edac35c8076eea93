package com.altator;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
