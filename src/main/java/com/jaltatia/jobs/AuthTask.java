/*
 * Signs the current session user in again on a background thread by calling the auth endpoint with
 * the stored user id. Then, on the main thread, it stores the returned cookies, saves the auth
 * timestamp and asks for a shopping cart before announcing the outcome. The session manager's
 * logging flag is raised in onPreExecute and lowered only in taskDidFinish, so it stays up while
 * the cart request is pending. Callers learn the result only through an AuthTaskFinishedEvent
 * posted on the application bus.
 */
package com.jaltatia.jobs;

import android.content.Context;
import android.os.AsyncTask;

import com.jaltatia.CDLApplication;
import com.jaltatia.events.AuthTaskFinishedEvent;
import com.jaltatia.geolocation.LocationHelper;
import com.jaltatia.utils.LogUtil;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Task to login the user on rest API.
 */
public class AuthTask extends AsyncTask<Void, Void, Boolean> {
    
    private static final String DEFAULT_AUTH_ERROR = "Auth Error";
    
    private final CDLApplication cdApp;
    private final Context context;
    /**
     * Stays null on success and is set only when doAuth fails; it is sent with the finish event
     * either way.
     */
    private String errorMessage;
    /**
     * Written on the background thread and read in onPostExecute; it is set only once the auth
     * call has returned.
     */
    private List<Header> responseHeaders;
    
    public AuthTask(final Context context) {
        cdApp = CDLApplication.getInstance();
        this.context = context;
    }
    
    @Override
    protected void onPreExecute() {
        LogUtil.i("AuthTask starting");
        cdApp.getSessionManager().setIsLogging(true);
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        return doAuth();
    }
    
    private Boolean doAuth() {
        final Boolean success;
        try {
            final Response response = cdApp.getRestClient().authWithUserId(cdApp.getSessionManager().getUser().getId());
            responseHeaders = response.getHeaders();
            // Runs after the headers are kept but inside the same try, so an exception here turns
            // the whole auth into a failure with the default message.
            LocationHelper.getLocationAndSetupCookieShop(context);
            success = true;
        } catch (final RetrofitError retrofitError) {
            errorMessage = retrofitError.getMessage();
            return false;
        } catch (final Exception e) {
            errorMessage = DEFAULT_AUTH_ERROR;
            return false;
        }
        return success;
    }
    
    @Override
    protected void onPostExecute(final Boolean success) {
        if (success) {
            cdApp.getCdlCookieManager().addCookiesFromHeaders(responseHeaders);
            CDLApplication.getInstance().getSharedPreferencesClient().saveTimestampAuth();
            cdApp.getRestClient().requestToShoppingCart(new Callback<Response>() {
                @Override
                public void success(final Response response, final Response response2) {
                    taskDidFinish(true);
                }
                
                @Override
                public void failure(final RetrofitError retrofitError) {
                    // If we already logged in the user, doesn't mind whether or not the shopping cart is created
                    taskDidFinish(true);
                }
            });
        } else {
            taskDidFinish(false);
        }
    }
    
    private void taskDidFinish(final boolean success) {
        try {
            cdApp.getBus().post(new AuthTaskFinishedEvent(success, errorMessage));
        } catch (final Exception e) {
            LogUtil.e(e);
        }
        cdApp.getSessionManager().setIsLogging(false);
        LogUtil.i("AuthTask finished");
    }
    
}
