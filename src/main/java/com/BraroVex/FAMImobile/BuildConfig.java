package com.BraroVex.FAMImobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
