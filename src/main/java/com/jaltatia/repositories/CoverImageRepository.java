/*
 * Builds a Retrofit service for the cover recognition endpoint once in the constructor. Each call
 * to postImage uploads a photo with the stored token, and the answer comes back through the
 * caller's callback.
 */
package com.jaltatia.repositories;

import com.jaltatia.rest.responses.SearchBookResponse;
import com.jaltatia.rest.services.CatchoomServices;
import com.jaltatia.utils.GSONDeserializerHelper;

import java.io.File;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Sends a cover photo to the image recognition service; its products are read with the app's Gson
 * (ProductListTypeAdapter).
 */
public class CoverImageRepository {

    private final CatchoomServices catchoomServices;
    private final String token;

    public CoverImageRepository(String baseUrl, String token) {
        this.token = token;
        catchoomServices = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setConverter(new GsonConverter(GSONDeserializerHelper.getGson()))
                .build()
                .create(CatchoomServices.class);
    }

    public void postImage(File image, Callback<SearchBookResponse> callback) {
        // The photo is sent as JPEG, with the token and the literal true as the other two parts;
        // the call is asynchronous.
        catchoomServices.postPhoto(new TypedFile("image/jpeg", image), new TypedString(token), new TypedString("true"), callback);
    }
}
