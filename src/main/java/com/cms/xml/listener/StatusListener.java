/*
 * Declares two callbacks: onComplete with no arguments, and onFailure taking a reason string.
 */
package com.cms.xml.listener;

public interface StatusListener {
    public void onComplete();
    public void onFailure(String reason);
}
