/*
 * Body of loginUser's ResponseRest, carrying the numeric user id.
 */
package com.jaltatia.rest.responses;

public class LoginResponse {

	int userid;

	public int getUserid() {
		return userid;
	}
}
