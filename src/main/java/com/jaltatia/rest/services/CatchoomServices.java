/*
 * Uploads a photo for image search and gets the matches back as a SearchBookResponse.
 */
package com.jaltatia.rest.services;

import com.jaltatia.rest.responses.SearchBookResponse;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Our service to communicate with the API of Catchoom.
 */
public interface CatchoomServices {


	/**
	 * Sends a multipart body with the parts image, token and embed_custom; the callback receives
	 * the result asynchronously.
	 */
	@Multipart
	@POST("/search")
	void postPhoto(@Part("image")TypedFile image, @Part("token")TypedString token, @Part("embed_custom")TypedString embedCustom, Callback<SearchBookResponse> apiResponse);

}
