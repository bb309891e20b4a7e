/*
 * Immutable event holding the URL of a failed load and a flag telling whether the failure was a
 * timeout. Both values are fixed at construction.
 */
package com.jaltatia.events;

public class ConnectivityLostEvent {

	private final String failingUrl;
	private final boolean isTimeout;

	public ConnectivityLostEvent(String failingUrl, boolean isTimeout) {
		super();
		this.failingUrl = failingUrl;
		this.isTimeout = isTimeout;
	}
	
	public String getFailingUrl() {
		return failingUrl;
	}

	public boolean isTimeout() {
		return isTimeout;
	}


}
