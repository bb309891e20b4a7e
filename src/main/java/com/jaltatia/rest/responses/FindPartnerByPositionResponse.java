/*
 * Carries the shop id that findPartnerByPositionRequest returns inside ResponseRest.
 */
package com.jaltatia.rest.responses;

public class FindPartnerByPositionResponse {

	String idShop;

	public String getIdShop() {
		return idShop;
	}
}
