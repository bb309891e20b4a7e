/*
 * Immutable event carrying one URL string, set once in the constructor.
 */
package com.jaltatia.events;

public class LoadUrlEvent {
	
	private final String url;
	
	public LoadUrlEvent(String url) {
		super();
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
}
