/*
 * Builds one Retrofit adapter over a shared OkHttp client and creates the three service interfaces
 * from it, all with the same base URL. Signed calls take a fresh millisecond timestamp and send it
 * together with an MD5 signature of the id source plus that timestamp. A request interceptor
 * builds the Cookie header from the cookie manager's cached cookies at send time, and
 * performRequest does the same for plain GETs. Methods that take a Callback are asynchronous; the
 * others return the parsed body and block the calling thread.
 */
package com.jaltatia.rest;

import android.content.Context;

import com.jaltatia.CDLApplication;
import com.jaltatia.rest.request.IncidenceRequest;
import com.jaltatia.rest.request.LoginUserRequest;
import com.jaltatia.rest.request.RegisterUserRequest;
import com.jaltatia.rest.responses.CheckSessionResponse;
import com.jaltatia.rest.responses.FindPartnerByPositionResponse;
import com.jaltatia.rest.responses.IncidenceResponse;
import com.jaltatia.rest.responses.LoginResponse;
import com.jaltatia.rest.responses.NavigationInfoResponse;
import com.jaltatia.rest.responses.ResponseRest;
import com.jaltatia.rest.responses.UserInfoResponse;
import com.jaltatia.rest.services.CDLMobileServices;
import com.jaltatia.rest.services.CDLServices;
import com.jaltatia.rest.services.TalrenixServices;
import com.jaltatia.utils.JSONPFunctionRemove;
import com.jaltatia.utils.SecurityConfigUtils;
import com.jaltatia.utils.Utils;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.talrenix.SecurityUtils;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * The shop's REST client: adapts the app's calls to the service interfaces, adds idsource,
 * timestamp and signature, and sends the web view's cookies with every request.
 */
public class RestClient {

    /**
     * The id source sent with signed calls and folded into every signature.
     */
    static final String ID_SOURCE = "3001";

    /**
     * Shared by Retrofit and performRequest, so both go through one client.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final CDLMobileServices cdlMobileServices;
    private final CDLServices cdlServices;
    private final TalrenixServices talrenixServices;
    private final Gson gson = new Gson();

    public RestClient(String baseUrl) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setClient(new OkClient(okHttpClient))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Computed for each request, so cookies cached after this client was built
                        // are still sent.
                        request.addHeader("Cookie", cookieHeader());
                    }
                })
                .build();
        cdlMobileServices = restAdapter.create(CDLMobileServices.class);
        cdlServices = restAdapter.create(CDLServices.class);
        talrenixServices = restAdapter.create(TalrenixServices.class);
    }

    private static String cookieHeader() {
        // Joins the cached values with "; ": cookies a=1 and b=2 give "a=1; b=2", and no cookies
        // give an empty header.
        StringBuilder header = new StringBuilder();
        for (HttpCookie cookie : CDLApplication.getInstance().getCdlCookieManager().getCachedCookies()) {
            if (header.length() > 0) header.append("; ");
            header.append(cookie.getValue());
        }
        return header.toString();
    }

    private static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static String signature(String timestamp) {
        try {
            // A timestamp t gives the MD5 of 3001 followed by t. Callers compute the timestamp
            // once and pass the same value both to this method and to the request, so the two
            // match.
            return SecurityUtils.md5(ID_SOURCE + timestamp);
        } catch (Exception e) {
            // Any failure of the hash becomes an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** A GET that carries the web view's cookies. */
    public Response performRequest(String url) throws IOException {
        Request request = new Request.Builder().url(url).header("Cookie", cookieHeader()).build();
        // Synchronous: the call runs on the calling thread and returns the raw OkHttp response.
        return okHttpClient.newCall(request).execute();
    }

    public retrofit.client.Response authWithUserId(int userId) {
        String timestamp = timestamp();
        return cdlMobileServices.authWithUserId(String.valueOf(userId), ID_SOURCE, timestamp, signature(timestamp));
    }

    public void requestToShoppingCart(Callback<retrofit.client.Response> callback) {
        cdlMobileServices.shoppingCart(callback);
    }

    /** The answer is JSONP: callback({...}); */
    public CheckSessionResponse checkSession(URL url) {
        try {
            String body = performRequest(url.toString()).body().string();
            // The JSONP wrapper is stripped first, because Gson needs the bare JSON object.
            return gson.fromJson(JSONPFunctionRemove.removeCallbackFunction(body), CheckSessionResponse.class);
        } catch (IOException e) {
            // Network errors surface as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public FindPartnerByPositionResponse findPartnerByPosition(double latitude, double longitude) {
        String timestamp = timestamp();
        // The coordinates and the signing fields travel together in one options map.
        Map<String, String> options = new HashMap<>();
        options.put("lat", String.valueOf(latitude));
        options.put("lon", String.valueOf(longitude));
        options.put("idsource", ID_SOURCE);
        options.put("timestamp", timestamp);
        options.put("signature", signature(timestamp));
        return talrenixServices.findPartnerByPositionRequest(options).getBody();
    }

    public ResponseRest<LoginResponse> authenticateUser(LoginUserRequest request) {
        // The id source here comes from the request object, not from ID_SOURCE.
        return talrenixServices.loginUser(request.getEmail(), request.getPassword(), request.getIdSource(),
                request.getFirmware(), request.getDeviceModel(), request.getDeviceIdentifier());
    }

    public ResponseRest<Long> registerUser(String email, String password, String name, String surname, String idShop, Context context) {
        String timestamp = timestamp();
        // The password is passed twice, once for each of the request's two password parameters.
        return talrenixServices.registerUser(new RegisterUserRequest(name, surname, email, password, password,
                signature(timestamp), ID_SOURCE, timestamp, idShop, new SecurityConfigUtils(context).getFirmware()));
    }

    public ResponseRest<UserInfoResponse> getUserInfo(int userId) {
        String timestamp = timestamp();
        return talrenixServices.getUserInfo(String.valueOf(userId), ID_SOURCE, timestamp, signature(timestamp));
    }

    public void getNavigationInfo(Callback<ResponseRest<NavigationInfoResponse>> callback) {
        String timestamp = timestamp();
        talrenixServices.getNavigationInfo(ID_SOURCE, timestamp, signature(timestamp), callback);
    }

    public void registerIncidence(String email, boolean isNeutral, String comment, Callback<IncidenceResponse> callback) {
        String timestamp = timestamp();
        CDLApplication app = CDLApplication.getInstance();
        IncidenceRequest request = new IncidenceRequest();
        request.setEmail(email);
        request.setIdSource(ID_SOURCE);
        request.setTimestamp(timestamp);
        request.setSignature(signature(timestamp));
        // The device model and the app version are joined by a single space.
        request.setDeviceAndVersion(new SecurityConfigUtils(app).getDeviceModel() + " " + Utils.getAppVersionName());
        request.setComment(comment);
        // isNeutral picks neutral; otherwise the incidence is unsatisfied.
        request.setKindOfIncidence(isNeutral ? "neutral" : "unsatisfied");
        cdlServices.registerIncidence(request, callback);
    }
}
