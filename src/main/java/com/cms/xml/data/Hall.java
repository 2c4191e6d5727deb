/*
 * Holds one hall's name, address, logo link and show times as Gson reads them from JSON; there are
 * no setters.
 */
package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A cinema hall showing a movie, with its show times.
 */
public class Hall {

    private String name;
    private String address;
    @SerializedName("logo")
    private String logoUrl;
    /**
     * Stays null when the "times" key is missing.
     */
    @SerializedName("times")
    private List<String> showTimes;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public List<String> getShowTimes() {
        return showTimes;
    }
}
