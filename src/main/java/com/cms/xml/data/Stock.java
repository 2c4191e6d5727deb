/*
 * Gson target for one company's market figures, renaming the snake_case keys onto Java fields with
 * read-only getters.
 */
package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

/**
 * One company of the share market: its symbol, name, closing price and change.
 */
public class Stock {

    private String symbol;
    private String name;
    @SerializedName("closing_price")
    private double price;
    /**
     * Missing numeric keys leave 0.0, which looks the same as a real zero.
     */
    private double change;
    @SerializedName("change_percent")
    private double changePercent;

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getChange() {
        return change;
    }

    public double getChangePercent() {
        return changePercent;
    }
}
