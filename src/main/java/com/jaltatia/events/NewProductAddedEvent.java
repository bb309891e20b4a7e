/*
 * Marker event with no data; its type alone is the signal to subscribers.
 */
package com.jaltatia.events;

public class NewProductAddedEvent {
	
	public NewProductAddedEvent() {
		super();
	}
}
