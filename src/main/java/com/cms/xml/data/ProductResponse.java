/*
 * Gson target for a nested product listing. _embedded holds the items, and each Product has a
 * name, a price and a list of images. Each image's URL sits under _links.self.href. Only embedded
 * and items start initialised; images, links and self stay null when absent, so reading an image
 * URL needs a null check at each level.
 */
package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductResponse {
	
	@SerializedName("_embedded")
	public Embedded embedded = new Embedded();

	public Embedded getEmbedded() {
		return embedded;
	}
	
	public class Product {
		
		@SerializedName("name")
		private String name;
		
		@SerializedName("price")
		private String price;

		@SerializedName("images")
		private List<ProductImage> images;
		
		public String getPrice() {
			return price;
		}

		public String getName() {
			return name;
		}

		public List<ProductImage> getImages() {
			return images;
		}
	}
	
	public class Embedded {
		
		@SerializedName("items")
		private List<Product> items = new ArrayList<Product>();

		public List<Product> getItems() {
			return items;
		}
	}
	
	public class ProductImage {
		
		@SerializedName("_links")
		private SelfLinks links;

		public SelfLinks getLinks() {
			return links;
		}
	}

	public class SelfLinks {
		
		@SerializedName("self")
		public Href self;

		public Href getSelf() {
			return self;
		}
	}

	public class Href {
		
		@SerializedName("href")
		private String href;

		public String getHref() {
			return href;
		}
		
	}
}
