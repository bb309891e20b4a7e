/*
 * Describes actions as two lists: pages, each an action with a URL, and events, which add a list
 * of Param entries giving a name and a type. Getters return the stored lists themselves, and
 * nothing initialises them, so a missing list stays null.
 */
package com.jaltatia.rest.responses;

import java.util.ArrayList;

public class ActionsResponse {

	private ArrayList<Event> events;
	private ArrayList<Page> pages;

	public ArrayList<Event> getEvents() {
		return events;
	}

	public ArrayList<Page> getPages() {
		return pages;
	}

	public class Page {
		private String action;
		private String url;

		public String getAction() {
			return action;
		}

		public String getUrl() {
			return url;
		}
	}

	public class Event {
		private String action;
		private String url;
		private ArrayList<Param> params;

		public String getAction() {
			return action;
		}

		public String getUrl() {
			return url;
		}

		public ArrayList<Param> getParams() {
			return params;
		}
	}

	public class Param {
		private String name;
		private String type;

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}
	}
}
