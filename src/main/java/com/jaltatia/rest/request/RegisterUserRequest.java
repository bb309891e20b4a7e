package com.jaltatia.rest.request;

/**
 * Request body for TalrenixServices.registerUser. Field names such as frmw and newpass are the keys
 * sent, and the firmware argument is stored in frmw.
 */
public class RegisterUserRequest {

	String nombre;
	String apellidos;
	String email;
	String pass;
	String newpass;

	String signature;
	String idsource;
	String timestamp;
	String idShop;
	String frmw;

	public RegisterUserRequest(String nombre, String apellidos, String email, String pass, String newpass,
			String signature, String idsource, String timestamp,
			String idShop, String firmware) {

		this.nombre = nombre;
		this.apellidos = apellidos;
		this.email = email;
		this.pass = pass;
		this.newpass = newpass;

		this.signature = signature;
		this.idsource = idsource;
		this.timestamp = timestamp;
		this.idShop = idShop;
		this.frmw = firmware;
	}
}
