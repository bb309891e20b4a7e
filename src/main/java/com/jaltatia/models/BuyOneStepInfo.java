/*
 * Exposes an active flag, last four digits and send time through getters only.
 */
package com.jaltatia.models;

public class BuyOneStepInfo {
	boolean active;
	String lastFourDigits;
	String sendTime;

	public boolean isActive() {
		return active;
	}

	public String getLastFourDigits() {
		return lastFourDigits;
	}

	public String getSendTime() {
		return sendTime;
	}
}
