package com.renrifen.twytx;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
