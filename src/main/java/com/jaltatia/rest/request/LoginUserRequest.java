/*
 * Immutable holder of login credentials and device details, set once by the constructor and read
 * through getters.
 */
package com.jaltatia.rest.request;

public class LoginUserRequest {

	String email;
	String password;
	String idSource;
	String firmware;
	String deviceModel;
	String deviceIdentifier;

	/**
	 * TalrenixServices.loginUser takes these values as separate form fields rather than this
	 * object.
	 */
	public LoginUserRequest(String email, String password, String idSource,
			String firmware, String deviceModel, String deviceIdentifier) {

		this.email = email;
		this.password = password;
		this.idSource = idSource;
		this.firmware = firmware;
		this.deviceModel = deviceModel;
		this.deviceIdentifier = deviceIdentifier;
	}

	public String getEmail(){ return email; }

	public String getPassword() { return password; }

	public String getIdSource() { return idSource; }

	public String getFirmware() { return firmware; }

	public String getDeviceModel() { return deviceModel; }

	public String getDeviceIdentifier() { return deviceIdentifier; }
}
