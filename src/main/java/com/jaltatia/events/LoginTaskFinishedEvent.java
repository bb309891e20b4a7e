package com.jaltatia.events;

/**
 * Signal that the login task finished, with its outcome.
 */
public class LoginTaskFinishedEvent {

	private final boolean success;
	private final String errorMessage;

	public LoginTaskFinishedEvent(boolean success, String errorMessage) {
		this.success = success;
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
