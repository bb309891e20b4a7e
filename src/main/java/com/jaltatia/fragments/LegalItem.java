/*
 * Pairs a display name with a navigation URL that the session manager resolves for an action, with
 * a fixed shop address as fallback. getEvent turns the item into a LoadUrlEvent for that URL, and
 * toString yields the name.
 */
package com.jaltatia.fragments;

import com.jaltatia.CDLApplication;
import com.jaltatia.events.LoadUrlEvent;
import com.jaltatia.models.SessionManager;

public class LegalItem {
	
	private final SessionManager sesssionManager = CDLApplication.getInstance().getSessionManager();	
	private String url;
	public String name;
	private String action;

	public LegalItem(String name, String action) {
		this.name = name;
		this.url = (String) sesssionManager.getUrlNavigationForAction(action).or("https://m.bookshop.example");
		this.action=action;
	}

	@Override
	public String toString() {
		return name;
	}
	
	public Object getEvent() {		
		return new LoadUrlEvent(url);
	}
}
