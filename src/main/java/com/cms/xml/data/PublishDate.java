/*
 * Date text plus timezone type and name, parsed by Gson and parcelled inside NewsItem.
 * writeToParcel and the Parcel constructor share the order date, timezone type, timezone. Only the
 * date has a setter, so items rebuilt by NewsDao keep timezone null and timezoneType 0.
 */
package com.cms.xml.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PublishDate implements Parcelable {
	
	@SerializedName("date")
	private String date;
	
	@SerializedName("timezone_type")
	private int timezoneType;
	
	@SerializedName("timezone")
	private String timezone;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel source) {

			return createPublishDate(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createPublishDateArray(size);
		}

		public PublishDate createPublishDate(Parcel source) {
			return new PublishDate(source);
		}

		public PublishDate[] createPublishDateArray(int size) {
			return new PublishDate[size];
		}
	};

	/**
	 * Lets NewsDao create an empty date and then set only its text.
	 */
	public PublishDate() {

	}
	public PublishDate(Parcel source) {
		this.date = source.readString();
		this.timezoneType = source.readInt();
		this.timezone = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeInt(timezoneType);
		dest.writeString(timezone);
	}
}
