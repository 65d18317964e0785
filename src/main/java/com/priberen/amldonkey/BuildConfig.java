package com.priberen.amldonkey;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
