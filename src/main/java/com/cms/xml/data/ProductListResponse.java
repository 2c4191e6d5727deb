/*
 * Product reply built on BaseResponse. getProducts walks from posts through _embedded to the items
 * list; posts, embedded and items all start non-null, so the walk succeeds even when those keys
 * are missing.
 */
package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductListResponse extends BaseResponse {
	
	@SerializedName("posts")
	private ProductResponse posts = new ProductResponse();
	
	private List<ProductResponse.Product> products = new ArrayList<ProductResponse.Product>();

	public List<ProductResponse.Product> getProducts() {
		
		return posts.getEmbedded().getItems();
	}
}
