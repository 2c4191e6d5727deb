/*
 * Gathers styleable attribute arrays under nested holders, so custom views read them by a fixed
 * name.
 */
package com.cms.xml;

/**
 * The styleable attributes of the app's custom views.
 */
public final class CustomStyleable {

    public static final class FontStyleable {
        /** CustomTextView: attribute 0 is the font's asset path. */
        public static final int[] CustomFontText = R.styleable.CustomFontText;
    }
}
