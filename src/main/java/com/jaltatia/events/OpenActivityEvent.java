package com.jaltatia.events;

/**
 * Signal to open the Activity whose Class is passed as parameter.
 */
public class OpenActivityEvent {

	public OpenActivityEvent(Class<?> classDir) {
		super();
		this.classOf = classDir;
	}

	/**
	 * The field is public and not final, so any holder can reassign it.
	 */
	public Class<?> classOf;
}
