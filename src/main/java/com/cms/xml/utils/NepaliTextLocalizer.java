/*
 * Rewrites English time text by plain string replacement with values from string resources. Digits
 * and the words ago, Yesterday, days and day are replaced only while NepaliLocalizer.nepaliEnabled
 * is set. The minute, second and hour words are always replaced, using the resource id that
 * NepaliLocalizer.selectIntByLanguage chooses from an English and a Nepali id.
 */
package com.cms.xml.utils;

import android.content.Context;

import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;

/**
 * <code>NepaliTextLocalizer</code> is a simple to localize text and integers to Nepali
 */
public class NepaliTextLocalizer {

    public static String localize(Context context, String text) {

        if (NepaliLocalizer.nepaliEnabled) {
            // Each replace matches substrings anywhere in the text and works on the previous
            // result, so order matters. Yesterday is handled before day, since day would otherwise
            // match inside it first. days comes before day, so the plural is not left as the day
            // value followed by s.
            text = text
                    .replace("1", context.getResources().getString(R.string.nep_one))
                    .replace("2", context.getResources().getString(R.string.nep_two))
                    .replace("3", context.getResources().getString(R.string.nep_three))
                    .replace("4", context.getResources().getString(R.string.nep_four))
                    .replace("5", context.getResources().getString(R.string.nep_five))
                    .replace("6", context.getResources().getString(R.string.nep_six))
                    .replace("7", context.getResources().getString(R.string.nep_seven))
                    .replace("8", context.getResources().getString(R.string.nep_eight))
                    .replace("9", context.getResources().getString(R.string.nep_nine))
                    .replace("0", context.getResources().getString(R.string.nep_zero))
                    .replace("ago", context.getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.ago,R.string.nep_ago )))
                    .replace("Yesterday", context.getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.yesterday,R.string.nep_yesterday )))
                    .replace("days", context.getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.days,R.string.nep_day )))
                    .replace("day", context.getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.day,R.string.nep_day )));
        }

        // The same ordering rule applies here: each plural comes before its singular, because
        // minute is a prefix of minutes, second of seconds and hour of hours.
        text = text
                .replace("minutes", context.getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.mins,R.string.nep_minutes )))
                .replace("minute", context.getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.min,R.string.nep_minutes )))
                .replace("seconds", context.getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.secs,R.string.nep_seconds )))
                .replace("second", context.getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.sec,R.string.nep_seconds )))
                .replace("hours", context.getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.hrs,R.string.nep_hours )))
                .replace("hour", context.getResources().getString(NepaliLocalizer.selectIntByLanguage(R.string.hr,R.string.nep_hours )));


        return text;

    }
}
