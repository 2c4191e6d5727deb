/*
 * Gson target for a group of app listings. The JSON "Popular" and "Featured" arrays fill two lists
 * whose entries carry the same five fields, mapped from the same JSON keys. Both lists start as
 * empty ArrayLists, so a reply that lacks either key still leaves a list that can be iterated.
 */
package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppGroups {
	
	@SerializedName("Popular")
	public List<PopularApp> popular = new ArrayList<PopularApp>();
	
	@SerializedName("Featured")
	public List<FeaturedApp> featured = new ArrayList<FeaturedApp>();
	
	public List<PopularApp> getPopular() {
		return popular;
	}
	public List<FeaturedApp> getFeatured() {
		return featured;
	}
	
	/**
	 * One entry of the Featured list, filled only by Gson from the matching keys. A missing
	 * "rating" leaves 0 because the field is a primitive float.
	 */
	public class FeaturedApp {

		@SerializedName("appIcon")
		private String icon;
		
		@SerializedName("appName")
		private String name;
		
		@SerializedName("appDescription")
		private String description;
		
		@SerializedName("appPackageName")
		private String packageName;
		
		@SerializedName("rating")
		private float rating;
		
		public String getIcon() {
			return icon;
		}
		public String getName() {
			return name;
		}
		public String getDescription() {
			return description;
		}
		public String getPackageName() {
			return packageName;
		}
		public float getRating() {
			return rating;
		}
	}
	
	/**
	 * Same fields and JSON keys as FeaturedApp, but a separate type, so entries of the two lists
	 * are not interchangeable.
	 */
	public class PopularApp {
		
		@SerializedName("appIcon")
		private String icon;
		
		@SerializedName("appName")
		private String name;
		
		@SerializedName("appDescription")
		private String description;
		
		@SerializedName("appPackageName")
		private String packageName;
		
		@SerializedName("rating")
		private float rating;
		
		public String getIcon() {
			return icon;
		}
		public String getName() {
			return name;
		}
		public String getDescription() {
			return description;
		}
		public String getPackageName() {
			return packageName;
		}
		public float getRating() {
			return rating;
		}
	}
}
