package com.cms.xml.model;

/**
 * Mutable holder of three ints with public fields and no checks.
 */
public class IntTriple {
    public int first;
    public int second;
    public int third;
    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
