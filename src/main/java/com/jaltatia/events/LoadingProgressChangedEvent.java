/*
 * Immutable event carrying a single progress value. No range is enforced, so the int passes
 * through as given.
 */
package com.jaltatia.events;

public class LoadingProgressChangedEvent {

	private final int newProgress;
	
	public LoadingProgressChangedEvent(int newProgress) {
		super();
		this.newProgress = newProgress;
	}
	
	public int getNewProgress() {
		return newProgress;
	}
}
