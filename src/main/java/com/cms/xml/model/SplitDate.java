package com.cms.xml.model;

/**
 * Mutable holder of three ints with public fields and no checks.
 */
public class SplitDate {
    public int first;
    public int second;
    public int third;
    public SplitDate(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
