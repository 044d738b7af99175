package com.bravotro.android.phishingdetectiveads;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
