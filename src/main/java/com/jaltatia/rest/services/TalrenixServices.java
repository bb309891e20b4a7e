/*
 * Retrofit interface for partner lookup, user registration, login, and the user and navigation
 * info endpoints. Typed replies arrive wrapped in ResponseRest, whose Header holds a code and a
 * message beside the body. Methods ending in a Callback return at once and deliver later, while
 * methods returning a value block the calling thread until the reply is parsed. getUserInfo and
 * getNavigationInfo exist in both forms, on the same paths with the same signed parameters.
 */
package com.jaltatia.rest.services;

import com.jaltatia.rest.request.RegisterUserRequest;
import com.jaltatia.rest.responses.FindPartnerByPositionResponse;
import com.jaltatia.rest.responses.LoginResponse;
import com.jaltatia.rest.responses.NavigationInfoResponse;
import com.jaltatia.rest.responses.ResponseRest;
import com.jaltatia.rest.responses.UserInfoResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * Our service to communicate with the API of TalreNix Technology.
 */
public interface TalrenixServices {

	/**
	 * Every query key and value comes from the options map, so the caller chooses the parameter
	 * names.
	 */
	@GET("/talrenix-services/rest/talrenix/findPartnerByPosition")
	ResponseRest<FindPartnerByPositionResponse> findPartnerByPositionRequest(@QueryMap Map<String, String> options);

	@POST("/talrenix-services/rest/talrenix/registerUserCDL")
	ResponseRest<Long> registerUser(@Body RegisterUserRequest registerUserRequest);


	/**
	 * Uses lowercase idsource as the query key, whereas CDLMobileServices sends idSource.
	 */
	@GET("/ecommerce-services/rest/appmovil/userInfo")
	void getUserInfo(@Query("idUser") String idUser,
					 @Query("idsource") String idsource,
					 @Query("timeStamp") String timestamp,
					 @Query("signature") String signature,
					 Callback<ResponseRest<UserInfoResponse>> retrofitResponse);

	@GET("/ecommerce-services/rest/appmovil/userInfo")
	ResponseRest<UserInfoResponse> getUserInfo(@Query("idUser") String idUser,
											   @Query("idsource") String idsource,
											   @Query("timeStamp") String timestamp,
											   @Query("signature") String signature);

	@GET("/ecommerce-services/rest/appmovil/navigationInfo")
	void getNavigationInfo(@Query("idsource") String idsource,
						@Query("timeStamp") String timestamp,
						@Query("signature") String signature,
						Callback<ResponseRest<NavigationInfoResponse>> retrofitResponse);

	@GET("/ecommerce-services/rest/appmovil/navigationInfo")
	ResponseRest<NavigationInfoResponse> getNavigationInfo(@Query("idsource") String idsource,
													   	   @Query("timeStamp") String timestamp,
													   	   @Query("signature") String signature);


	/**
	 * Sends form-encoded fields, with the password under pwd and the firmware under frmw. It takes
	 * plain strings, not a LoginUserRequest.
	 */
	@FormUrlEncoded
	@POST("/reader/authApp")
	ResponseRest<LoginResponse> loginUser(@Field("email") String email,
										  @Field("pwd") String password,
										  @Field("idsource") String idsource,
										  @Field("frmw") String frmw,
										  @Field("pid") String pid,
										  @Field("sn") String sn);
}
