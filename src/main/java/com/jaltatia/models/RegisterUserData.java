/*
 * Holds the four register form values, and looks up the shop id in the cookie manager's cached
 * cookies at the moment getIdShop is called.
 */
package com.jaltatia.models;

import com.jaltatia.CDLApplication;
import com.jaltatia.utils.LogUtil;

import java.net.HttpCookie;

/**
 * The register form's data; the shop is the one in the idshop cookie, when the location set it.
 */
public class RegisterUserData {

	private final String email;
	private final String password;
	private final String name;
	private final String surname;

	public RegisterUserData(String email, String password, String name, String surname) {
		this.email = email;
		this.password = password;
		this.name = name;
		this.surname = surname;
	}

	public String getEmail() { return email; }

	public String getPassword() { return password; }

	public String getName() { return name; }

	public String getSurname() { return surname; }

	public String getIdShop() {
		for (HttpCookie cookie : CDLApplication.getInstance().getCdlCookieManager().getCachedCookies()) {
			// Cookie values are read as whole name=value pairs; for example idshop=12 gives 12.
			if (cookie.getValue().startsWith("idshop=")) {
				return cookie.getValue().substring("idshop=".length());
			}
		}
		// When nothing matches, the method logs and returns null, so callers must accept a missing
		// shop id.
		LogUtil.d("No idshop cookie");
		return null;
	}
}
