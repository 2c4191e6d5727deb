/*
 * News entry parsed from JSON by Gson and passed between Android components as a Parcelable. The
 * parcel carries id, title, description, source, url, image URL, publish date and logo in that
 * order. The Parcel constructor reads them back in the same order. The read, saved and pinned
 * flags are not parcelled, so they come back false. NewsDao uses the setters to rebuild items from
 * its table.
 */
package com.cms.xml.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsItem implements Parcelable {
	@SerializedName("id")
	private int id;
	
	@SerializedName("title")
	private String title;
	
	@SerializedName("description")
	private String description;

	@SerializedName("news_source")
	private String source;
	
	@SerializedName("news_url")
	private String url;
	
	@SerializedName("image_url")
	private String imageUrl;
	
	@SerializedName("publish_date")
	private PublishDate publishDate;
	
	@SerializedName("logo")
	private String logo;
	
	private boolean read;

    private boolean saved;

    private boolean pinned;
	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSource() {
		return source;
	}
	
	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public PublishDate getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(PublishDate publishDate) {
		this.publishDate = publishDate;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean isRead) {
		this.read = isRead;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Used by Parcel to rebuild single items; newArray gives a NewsItem array of the requested
     * size filled with nulls.
     */
    public static final Creator CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			return createNews(source);
		}
		@Override
		public Object[] newArray(int size) {
			return createNewsArray(size);
		}
		public NewsItem createNews(Parcel source) {
			return new NewsItem(source);
		}
		public NewsItem[] createNewsArray(int size) {
			return new NewsItem[size];
		}
	};
	public NewsItem() {}
	/**
	 * Reads in exactly the order writeToParcel writes. A new field must take the same position in
	 * both methods, or every later field reads the wrong value.
	 */
	public NewsItem(Parcel source) {
		id = source.readInt();
		title = source.readString();
		description = source.readString();
		this.source = source.readString();
		url = source.readString();
		imageUrl = source.readString();
		publishDate = (PublishDate) source.readParcelable(PublishDate.class.getClassLoader());
		logo = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(source);
		dest.writeString(url);
		dest.writeString(imageUrl);
		// writeParcelable records the class name before the data, and readParcelable uses it with
		// PublishDate's class loader; a null publishDate round-trips as null.
		dest.writeParcelable(publishDate, flags);
		dest.writeString(logo);
	}
}
