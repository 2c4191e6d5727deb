/*
 * Holds the app's custom map permission name as a string constant.
 */
package com.cms.xml;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.cms.xml.MAPS_RECEIVE";
    }
}
