package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for a news reply: status, the offset and total integers as sent, and the NewsItem
 * list under "news", which stays null when that key is absent.
 */
public class NewsResponse {
	
	@SerializedName("status")
	private String status;

	@SerializedName("offset")
	private int offset;
	
	@SerializedName("total")
	private int total;
	
	@SerializedName("news")
	private List<NewsItem> news;
	
	public int getTotal() {
		return total;
	}

	public int getOffset() {
		return offset;
	}

	public String getStatus() {
		return status;
	}
	
	public List<NewsItem> getNews() {
		return news;
	}
	
}
