/*
 * Carries one date as three ints from a converter to its callers, such as DateSplitter's B.S.
 * result.
 */
package com.cms.xml.model;

/**
 * Mutable holder of a date's year, month (from 0) and day, with public fields and no checks.
 */
public class SplitDate {
    public int year;
    public int month;
    public int day;
    public SplitDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
