/*
 * Body of getNavigationInfo; getNavigationList returns the stored list itself, not a copy.
 */
package com.jaltatia.rest.responses;

import com.jaltatia.models.Navigation;

import java.util.ArrayList;

public class NavigationInfoResponse {

	ArrayList<Navigation> navigations;

	public ArrayList<Navigation> getNavigationList() {
		return navigations;
	}

}
