/*
 * Formats a duration in milliseconds as mm:ss below one hour and as hh:mm:ss from one hour up.
 */
package com.cms.xml.utils;

import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    public static String formatDuration(int duration) {

        final long time = duration;
        String format = time < 60 * 60 * 1000 ?
                "%02d:%02d"
                : "%02d:%02d:%02d";
        // Example: 125000 gives 02:05 and 3725000 gives 01:02:05. The int parameter caps durations
        // at Integer.MAX_VALUE milliseconds, about 24.8 days.
        return time < 60 * 60 * 1000 ?
                String.format(format,
                        TimeUnit.MILLISECONDS.toMinutes(time),
                        TimeUnit.MILLISECONDS.toSeconds(time) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))

                )
                : String.format(format,
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1));
    }

}
