/*
 * Retrofit interface for endpoints whose replies stay raw retrofit.client.Response objects rather
 * than parsed types. authWithUserId is declared twice, on the same path with the same signed query
 * parameters. One form delivers to a Callback asynchronously; the other blocks the caller and
 * returns the response.
 */
package com.jaltatia.rest.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CDLMobileServices {

	@GET("/privacidad/loginApp")
	void authWithUserId(@Query("userId") String userId,
						@Query("idSource") String idsource,
						@Query("timeStamp") String timestamp,
						@Query("signature") String signature,
						Callback<retrofit.client.Response> retrofitResponse);

	@GET("/privacidad/loginApp")
	retrofit.client.Response authWithUserId(@Query("userId") String userId,
											@Query("idSource") String idsource,
											@Query("timeStamp") String timestamp,
											@Query("signature") String signature);

	@GET("/compra/pasarelaCompra")
	void shoppingCart(Callback<retrofit.client.Response> webViewResponse);
}
