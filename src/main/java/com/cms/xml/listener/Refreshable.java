/*
 * Declares one callback, onRefresh, taking no arguments and returning nothing.
 */
package com.cms.xml.listener;

public interface Refreshable {
    public void onRefresh();
}
