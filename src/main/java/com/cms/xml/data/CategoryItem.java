/*
 * Carries one news category between Gson parsing and the screens. Gson fills the fields from JSON,
 * and the Parcelable methods copy them across an Intent.
 */
package com.cms.xml.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One RSS news category; passed to the category's news screen as a Parcelable.
 */
public class CategoryItem implements Parcelable {

    private int id;
    private String name;
    @SerializedName("image_url")
    public String imageUrl;

    /**
     * Reads the fields in the order writeToParcel writes them: id, name, then imageUrl. Changing
     * one order without the other mixes up the fields.
     */
    protected CategoryItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
    }

    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
    }
}
