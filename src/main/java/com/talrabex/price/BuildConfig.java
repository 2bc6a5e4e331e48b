package com.talrabex.price;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
