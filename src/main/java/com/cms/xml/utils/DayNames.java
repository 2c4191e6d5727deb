/*
 * Shares fixed name tables, so screens and widgets can index week days and months by number.
 */
package com.cms.xml.utils;

/**
 * Day and month names that screens and widgets index directly.
 */
public class DayNames {

    /** Short week day names, Sunday first, as SimpleDateFormat("E") writes them. */
    public static final String[] dayKeys = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * weekdays and labels are the same array object as dayKeys, so changing an element through any
     * of the three changes all of them.
     */
    public static final String[] weekdays = dayKeys;
    public static final String[] labels = dayKeys;

    /** Month names, index 0 is the first month. */
    public static final String[] bsMonthNames = {"Baishakh", "Jestha", "Asar", "Shrawan", "Bhadra", "Ashwin",
            "Kartik", "Mangsir", "Poush", "Magh", "Falgun", "Chaitra"};
    public static final String[] adMonthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
            "Oct", "Nov", "Dec"};
}
