package com.welsavel.esteelauder;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
