package com.jaltatia.events;

/**
 * Signal that the auth task finished, which means WelcomeActivity
 * starts the main activity ShopActivity.
 */
public class AuthTaskFinishedEvent {

	public AuthTaskFinishedEvent(boolean successfull) {
		super();
		this.successfull = successfull;
	}

	/**
	 * The one-argument form leaves errorMessage empty; this form stores whatever is passed,
	 * including null.
	 */
	public AuthTaskFinishedEvent(boolean successfull, String errorMessage) {
		super();
		this.successfull = successfull;
		this.errorMessage = errorMessage;
	}

	public boolean successfull;
	public boolean isSuccessfull() {
		return successfull;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	private String errorMessage = "";
}
