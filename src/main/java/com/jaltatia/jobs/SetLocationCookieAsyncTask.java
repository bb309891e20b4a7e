/*
 * Looks up the shop for a device location on a background thread and, on the main thread, adds an
 * idshop cookie with its id. A null location, a null response and any exception all yield null,
 * and a null id adds no cookie.
 */
package com.jaltatia.jobs;

import android.location.Location;
import android.os.AsyncTask;

import com.jaltatia.CDLApplication;
import com.jaltatia.rest.responses.FindPartnerByPositionResponse;
import com.jaltatia.utils.LogUtil;

/**
 * Task to find the shop for a location and store it in the idshop cookie.
 */
public class SetLocationCookieAsyncTask extends AsyncTask<Void, Void, String> {
	
	private final Location location;
	
	public SetLocationCookieAsyncTask(final Location location) {
		this.location = location;
	}
	
	@Override
	protected String doInBackground(final Void... params) {
		// Stays null unless every step succeeds.
		String idShopResponse = null;
		try {
            if (location != null) {
                final FindPartnerByPositionResponse response = CDLApplication.getInstance().getRestClient()
                        .findPartnerByPosition(location.getLatitude(), location.getLongitude());
                if (response != null) {
                    idShopResponse = response.getIdShop();
                }
            }
		} catch (final Exception e) {
			LogUtil.e(e);
		}
		return idShopResponse;
	}
	
	@Override
	protected void onPostExecute(final String idShopResponse) {
		LogUtil.d("Response id shop: " + idShopResponse);
		if (idShopResponse != null) {
            // An id of 12, for example, yields the cookie string idshop=12.
            CDLApplication.getInstance().getCdlCookieManager().addCookie("idshop=" + idShopResponse);
		}
	}
}
