package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TracksResponse {


    /**
     * Gson fills this from the JSON "data" array. It stays null when the field is absent.
     */
    @SerializedName("data")
    private List<Stock> tracks;

    public List<Stock> getTracks() {
        return tracks;
    }
}
