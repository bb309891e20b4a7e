/*
 * Retrofit interface that posts an IncidenceRequest as the body of the incidence endpoint and
 * delivers the parsed IncidenceResponse to a callback asynchronously.
 */
package com.jaltatia.rest.services;

import com.jaltatia.rest.request.IncidenceRequest;
import com.jaltatia.rest.responses.IncidenceResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface CDLServices {

	@POST("/ecommerce-services/rest/appmovil/altaIncidencia")
	void registerIncidence(@Body IncidenceRequest incidenceRequest,
							 Callback<IncidenceResponse> retrofitResponse);

}
