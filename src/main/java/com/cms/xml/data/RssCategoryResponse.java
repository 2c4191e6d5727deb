/*
 * Gson target for one paged category answer; the offset and total let a caller decide whether
 * another page remains.
 */
package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of RSS categories: the status, the categories, the offset after this page and the total.
 */
public class RssCategoryResponse {

    private String status;
    private int offset;
    @SerializedName("total")
    private int totalCount;
    @SerializedName("rss")
    private List<CategoryItem> categories = new ArrayList<CategoryItem>();

    public String getStatus() {
        return status;
    }

    public int getOffset() {
        return offset;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<CategoryItem> getCategories() {
        return categories;
    }
}
