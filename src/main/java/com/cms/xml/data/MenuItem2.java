/*
 * Menu entry pairing a position and a title with one Screen constant; all three values are set
 * once in the constructor and never change.
 */
package com.cms.xml.data;

public class MenuItem2 {

	private int index;
	private String title;
	private Screen screen;
	
	public enum Screen { 
		HOME_SCREEN, SEARCH_GROUP, SMS_SCHEDULE, FLASH_TORCH, SETTINGS, SHOW_TIME, ABOUT_APP, BEST_DEALS, POPULAR_APPS, MAP, PODCASTS  }

	public MenuItem2(int index, String title, Screen screen) {
		this.index = index;
		this.title = title;
		this.screen = screen;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public Screen getScreen() {
		return screen;
	}
}
