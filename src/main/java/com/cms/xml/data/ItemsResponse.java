/*
 * Gson response body whose JSON "data" array becomes a list of TithiEntry items.
 */
package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemsResponse {

    @SerializedName("data")
    public List<TithiEntry> items;
}
