package com.cms.xml.data;

/**
 * Plain holder. enabled starts false and timeMillis starts 0 until they are set.
 */
public class ReminderSettings {
	
	private boolean enabled;
	private long timeMillis;
	@SuppressWarnings("unused")
	private int repeatCount;
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public long getTimeMillis() {
		return timeMillis;
	}
	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}
	
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}
}
