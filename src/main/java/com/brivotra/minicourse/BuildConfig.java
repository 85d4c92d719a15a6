package com.brivotra.minicourse;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
