package com.cms.xml;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
