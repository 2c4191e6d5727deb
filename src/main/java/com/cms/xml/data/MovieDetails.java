/*
 * Gson target for one movie. It holds plain text fields, a Crew whose name lists use the
 * upper-case JSON keys, and a list of Hall entries under "show_times". toJson writes the whole
 * object back out with a default Gson. Only getters are exposed, so values come solely from
 * parsing.
 */
package com.cms.xml.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MovieDetails {
	
	@SerializedName("title")
	private String title;
	
	@SerializedName("ratings")
	private String ratings;
	
	@SerializedName("released")
	private String released;
	
	@SerializedName("runtime")
	private String runtime;
	
	@SerializedName("genre")
	private String genre;
	
	@SerializedName("plot")
	private String plot;
	
	@SerializedName("language")
	private String language;
	
	@SerializedName("poster")
	private String poster;
	
	@SerializedName("crew")
	private Crew crew;
	
	@SerializedName("show_times")
	private List<Hall> showTimes;
	
	public String getTitle() {
		return title;
	}

	public String getRatings() {
		return ratings;
	}
	
	public String getReleased() {
		return released;
	}
	
	public String getRuntime() {
		return runtime;
	}

	public String getGenre() {
		return genre;
	}
	
	public String getPlot() {
		return plot;
	}
	
	public String getLanguage() {
		return language;
	}

	public String getPoster() {
		return poster;
	}

	public Crew getCrew() {
		return crew;
	}

	public List<Hall> getShowTimes() {
		return showTimes;
	}
	/**
	 * Non-static inner class. Its four lists are not initialised, so each stays null when its key
	 * is absent.
	 */
	public class Crew {
		
		@SerializedName("DIRECTOR(S)")
		private List<String> directors;
		
		@SerializedName("WRITER(S)")
		private List<String> writers;
		
		@SerializedName("CAST(S)")
		private List<String> cast;
		
		@SerializedName("PRODUCER(S)")
		private List<String> producers;
		
		public List<String> getDirectors() {
			return directors;
		}
		public List<String> getWriters() {
			return writers;
		}
		public List<String> getCast() {
			return cast;
		}
		public List<String> getProducers() {
			return producers;
		}
	}

	public String toJson() {
		return new Gson().toJson(MovieDetails.this);
	}
	
}
