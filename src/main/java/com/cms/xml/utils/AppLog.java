/*
 * Logging entry points; all three method bodies are empty, so calls have no effect.
 */
package com.cms.xml.utils;

public class AppLog {

    public static void i(String title, String txt) {
    }

    public static void d(String txt) {
    }

    public static void e(String title, String txt) {
    }
}
