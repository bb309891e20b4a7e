/*
 * Holds one navigation entry's action name, navigation type and URL, read through getters.
 */
package com.jaltatia.models;

import java.net.URL;

public class Navigation {
	private String action;
	private String navigationType;
	private URL url;
	
	public String getAction() {
		return action;
	}
	
	public String getNavigationType() {
		return navigationType;
	}
	
	public URL getUrl() {
		return url;
	}
}
