/*
 * Immutable event carrying a single URL string, fixed at construction.
 */
package com.jaltatia.events;

public class UrlChangedEvent {
	private final String url;
	
	public UrlChangedEvent(String url) {
		super();
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
