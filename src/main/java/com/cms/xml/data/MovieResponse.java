/*
 * Movie reply: the BaseResponse status and message plus a MovieDetails list under "data".
 */
package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MovieResponse extends BaseResponse {
	
	@SerializedName("data")
	private List<MovieDetails> movies;

	public List<MovieDetails> getMovies() {
		return movies;
	}	
}
