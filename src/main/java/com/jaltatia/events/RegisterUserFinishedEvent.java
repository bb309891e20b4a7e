/*
 * Immutable result of a user registration: a boxed success flag plus an error message. The
 * one-argument constructor sets the message to an empty string rather than null.
 */
package com.jaltatia.events;

public class RegisterUserFinishedEvent {

	public RegisterUserFinishedEvent(Boolean success, String errorMessage) {
		super();
		this.success = success;
		this.errorMessage = errorMessage;
	}
	
	public RegisterUserFinishedEvent(Boolean success) {
		super();
		this.success = success;
		this.errorMessage = "";
	}

	/**
	 * Returns the boxed flag as given, so a null passed in comes back as null and unboxing it
	 * would throw.
	 */
	public Boolean getSuccess() {
		return success;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	private final Boolean success;
	private final String errorMessage;
}
