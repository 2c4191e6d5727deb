/*
 * Holds a power state and a count of seconds through plain accessors, with no derived values or
 * checks.
 */
package com.cms.xml.data;

/**
 * Plain holder. powerOn starts false and remainingSeconds starts 0 until they are set.
 */
public class PowerStatus {
	
	private boolean powerOn;
	private long remainingSeconds;
	@SuppressWarnings("unused")
	private int percentElapsed;
	
	public boolean isPowerOn() {
		return powerOn;
	}
	public void setPowerOn(boolean powerOn) {
		this.powerOn = powerOn;
	}
	public long getRemainingSeconds() {
		return remainingSeconds;
	}
	/**
	 * Stored as given with no range check, so a negative count stays negative.
	 */
	public void setRemainingSeconds(long remainingSeconds) {
		this.remainingSeconds = remainingSeconds;
	}
	
	public void setPercentElapsed(int percentElapsed) {
		this.percentElapsed = percentElapsed;
	}
}
