/*
 * Maps numbers to Devanagari text for the B.S. calendar screens through fixed lookup tables.
 */
package com.cms.xml.calendar.util;

/**
 * Nepali digits, month and week day names of the B.S. calendar.
 */
public class NepaliText {

    private static final String[] MONTHS = {"बैशाख", "जेठ", "असार", "साउन", "भदौ", "असोज", "कात्तिक", "मंसिर",
            "पुस", "माघ", "फागुन", "चैत"};
    private static final String[] WEEKDAYS = {"आइतबार", "सोमबार", "मङ्गलबार", "बुधबार", "बिहीबार", "शुक्रबार",
            "शनिबार"};

    /** Turns 0-9 into Devanagari digits and leaves every other character as it is. */
    public static String toNepaliDigits(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Each digit is an offset from the Devanagari zero: '7' is 7 above '0', so it becomes
            // the seventh character after '०'.
            result.append(c >= '0' && c <= '9' ? (char) ('०' + (c - '0')) : c);
        }
        return result.toString();
    }

    /** Month 1 to 12. */
    public static String monthName(int month) {
        // Values outside 1 to 12 throw ArrayIndexOutOfBoundsException; nothing clamps them.
        return MONTHS[month - 1];
    }

    /** Week day 0 (Sunday) to 6. */
    public static String weekdayName(int weekday) {
        // Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus 1. Values outside 0 to 6 throw.
        return WEEKDAYS[weekday];
    }
}
