package com.jaltatia.jobs;

import android.os.AsyncTask;
import androidx.annotation.NonNull;

import com.jaltatia.CDLApplication;
import com.jaltatia.events.LoginTaskFinishedEvent;
import com.jaltatia.models.SessionManager;
import com.jaltatia.models.User;
import com.jaltatia.rest.RestClient;
import com.jaltatia.rest.request.LoginUserRequest;
import com.jaltatia.rest.responses.LoginResponse;
import com.jaltatia.rest.responses.ResponseRest;
import com.jaltatia.utils.CdlCookieManager;
import com.jaltatia.utils.LogUtil;
import com.melvarel.sdk.SMCallback;
import com.melvarel.sdk.SMEvent;
import com.melvarel.sdk.SMEventUserLogin;
import com.melvarel.sdk.SMManager;

import java.util.Hashtable;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Task to login the user on rest API.
 */
public class LoginTask extends AsyncTask<Void, Void, Boolean> {

	private static final String DEFAULT_LOGIN_ERROR = "Login Error";
	private final LoginUserRequest loginUserRequest;

    private final CDLApplication app;
    private final RestClient restClient;
    private final CdlCookieManager cdlCookieManager;
    private final SessionManager sessionManager;

	/**
	 * Starts empty rather than null, so a successful login event carries "".
	 */
	private String errorMessage = "";
	private List<Header> responseHeaders;

	public LoginTask(final LoginUserRequest loginUserRequest) {
		this.loginUserRequest = loginUserRequest;
		app = CDLApplication.getInstance();
		restClient = app.getRestClient();
		cdlCookieManager = app.getCdlCookieManager();
		sessionManager = app.getSessionManager();
	}

	@Override
	protected void onPreExecute() {
		LogUtil.i("LoginTask starting");
		sessionManager.setIsLogging(true);
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
		Boolean success;
		try {
			// The shared session User is changed in place from the background thread, and only
			// after authWithUserId has answered, so a throwing second call leaves it as it was.
			final User user = sessionManager.getUser();
			final ResponseRest<LoginResponse> loginResponseRest = restClient.authenticateUser(loginUserRequest);
			// Only code 200 counts as success. Any other code uses the server message, or
			// DEFAULT_LOGIN_ERROR when that message is empty.
			if (loginResponseRest.getHeader().getCode() == 200) {
				Response response = restClient.authWithUserId(loginResponseRest.getBody().getUserid());
				user.setId(loginResponseRest.getBody().getUserid());
				user.setEmail(loginUserRequest.getEmail());
				responseHeaders = response.getHeaders();
				success = true;
			} else {
				errorMessage = getErrorMessageForResponse(loginResponseRest.getHeader());
				success = false;
			}
		} catch (final Exception e) {
			// Any exception gets the fixed message below, not the exception text.
			LogUtil.e("Error in Login Task " + e.getMessage(), e);
			errorMessage = "Error en el login";
			success = false;
		}
		return success;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		if (success) {
			final User user = sessionManager.getUser();
			// These cookies come from the authWithUserId response, not from the login response.
			cdlCookieManager.addCookiesFromHeaders(responseHeaders);
			app.getSharedPreferencesClient().saveTimestampAuth();
			// The user is persisted only after both the login call and the auth call succeeded.
			app.getSharedPreferencesClient().saveUser(user);
			trackLoginMelvarel(user.getEmail(), user.getId());
            // The cart result never changes the outcome: both callbacks report success.
            restClient.requestToShoppingCart(new Callback<Response>() {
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
			// A failing post is only logged, so the isLogging flag is still cleared.
			app.getBus().post(new LoginTaskFinishedEvent(success, errorMessage));
		} catch (final Exception e) {
			LogUtil.e(e);
		}
		sessionManager.setIsLogging(false);
		LogUtil.i("LoginTask finished");
	}

	private String getErrorMessageForResponse(ResponseRest.Header header) {
		return !header.getMessage().isEmpty() ? header.getMessage() : DEFAULT_LOGIN_ERROR;
	}

	/**
	 * Método para registrar el login del usuario en la plataforma de Melvarel
	 * @param mail Correo del usuario
	 */
	public static void trackLoginMelvarel(@NonNull String mail, int userId) {
		// The user id is sent as a string under "user_id". The Melvarel result is only logged and
		// never affects the login.
		Hashtable<String, String> hash = new Hashtable<>();
		hash.put("user_id", String.valueOf(userId));
		SMEvent event = new SMEventUserLogin(mail, hash, new SMCallback() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("Melvarel login event OK. " + result);
			}

			@Override
			public void onError(int responseCode, Exception exception) {
				LogUtil.e("Melvarel login event ERROR. " + responseCode, exception);
			}
		});
		SMManager.getInstance().sendSMEvent(event);
	}
}
