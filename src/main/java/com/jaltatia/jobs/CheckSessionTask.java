/*
 * Asks the server whether the session is still valid, using the URL the session manager holds for
 * the checkSession navigation event, and posts the response on the given bus. A missing URL, a
 * runtime failure or a null response ends with logging only. Subscribers then receive nothing
 * rather than an error.
 */
package com.jaltatia.jobs;

import android.os.AsyncTask;

import com.jaltatia.interceptors.ActionType;
import com.jaltatia.models.SessionManager;
import com.jaltatia.rest.RestClient;
import com.jaltatia.rest.responses.CheckSessionResponse;
import com.jaltatia.utils.LogUtil;
import com.squareup.otto.Bus;

import java.net.URL;

public class CheckSessionTask extends AsyncTask<Void, Void, CheckSessionResponse> {
	
	private final RestClient restClient;
	private final SessionManager sessionManager;
	private final Bus bus;
    
    public CheckSessionTask(final RestClient restClient, final SessionManager sessionManager, final Bus bus) {
        this.restClient = restClient;
        this.sessionManager = sessionManager;
        this.bus = bus;
    }
    
	@Override
	protected void onPreExecute() {
		LogUtil.d("CheckSessionTask start");
	}
	
	@Override
	protected CheckSessionResponse doInBackground(final Void... params) {
		CheckSessionResponse response = null;
		// Null when no event entry matches the action case-insensitively, for example before any
		// navigation list has been set.
		final URL url = sessionManager.getUrlNavigationEventForAction(ActionType.checkSession.getName());
		try {
			if (url != null) {
				response = restClient.checkSession(url);
			} else {
				final String msgError = "Error in CheckSession URL Not found. Event: "
						+ ActionType.checkSession.getName();
				LogUtil.w(new RuntimeException(msgError));
			}
		} catch (final RuntimeException e) {
			LogUtil.e("Error in CheckSession", e);
		}
		return response;
	}
	
	@Override
	protected void onPostExecute(final CheckSessionResponse checkSessionResponse) {
		LogUtil.d("CheckSessionTask end");
		if (checkSessionResponse != null) {
			try {
				// Exceptions thrown while delivering to subscribers are logged and not rethrown.
				bus.post(checkSessionResponse);
			} catch (final Exception e) {
				LogUtil.w(e.getMessage());
			}
		}
	}
}
