/*
 * Reply to registerIncidence; isValid needs code "200" in any case and no errorCode.
 */
package com.jaltatia.rest.responses;

public class IncidenceResponse {

	String codIncidencia;
	String code;
	String errorCode;

	public boolean isValid() {
		return "200".equalsIgnoreCase(code) && errorCode == null;
	}
}
