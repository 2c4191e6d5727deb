package com.cms.xml.utils;

import android.content.res.Resources;

/**
 * Class containing some Density related util methods.
 */
public class DensityUtils {

    /**
     * @param resources {@link android.content.res.Resources}
     * @param dp float value.
     * @return pixel value for the given dp by the device;
     */
    public static float dpToPixels(final Resources resources, final float dp) {
        // Adds 0.5 so that truncating to int rounds the value: 10dp at density 1.5 gives 15.5,
        // which truncates to 15.
        return dp * (resources.getDisplayMetrics().density) + 0.5f;
    }
}
