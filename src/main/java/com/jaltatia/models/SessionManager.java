/*
 * Keeps the signed-in session state (the shared User object, the logging flag, and the server
 * navigation list with its EVENT-type subset) and performs logout. Until setNavigationList runs,
 * getUrlNavigationForAction falls back to defaults stored in shared preferences and the event
 * lookups find nothing. Login tasks change the same User instance in place.
 */
package com.jaltatia.models;

import android.text.TextUtils;

import com.jaltatia.CDLApplication;
import com.jaltatia.interceptors.ActionType;
import com.jaltatia.rest.RestClient;
import com.jaltatia.rest.responses.ResponseRest;
import com.jaltatia.rest.responses.UserInfoResponse;
import com.jaltatia.utils.LogUtil;
import com.jaltatia.utils.SharedPreferencesClient;
import com.google.common.base.Optional;
import com.melvarel.sdk.SMCallback;
import com.melvarel.sdk.SMEvent;
import com.melvarel.sdk.SMEventUserLogout;
import com.melvarel.sdk.SMManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class SessionManager {
    
    private final SharedPreferencesClient sharedPreferencesClient;
    private final RestClient restClient;

	/**
	 * Replaced as a whole by setNavigationList together with navigationEvents, which holds exactly
	 * those entries whose type is EVENT.
	 */
	private ArrayList<Navigation> navigation = new ArrayList<>();
	private ArrayList<Navigation> navigationEvents = new ArrayList<>();

    /**
     * Final and handed out by getUser, so every holder sees the same object; logout resets only
     * its id.
     */
    private final User user;

    private boolean isLogging;

    public SessionManager() {
        this.user = new User();
        sharedPreferencesClient = CDLApplication.getInstance().getSharedPreferencesClient();
        restClient = CDLApplication.getInstance().getRestClient();
    }

    public SessionManager(final User user) {
        this.user = user;
        sharedPreferencesClient = CDLApplication.getInstance().getSharedPreferencesClient();
        restClient = CDLApplication.getInstance().getRestClient();
    }

    public boolean isUserLogged() {
        // Any positive id counts as signed in; logout sets it to 0.
        return (user.getId() > 0);
    }

    public User getUser() {
        return user;
    }
	
	public Optional<String> getUrlNavigationForAction(final String action) {
        if (TextUtils.isEmpty(action)) {
            return Optional.absent();
        }
		
		// Matching is exact and case-sensitive. The first matching entry wins, the server list
		// before stored defaults, and a null or empty action returns absent without searching.
		for (final Navigation navigation : this.navigation) {
			if (navigation.getAction().equals(action)) {
				return Optional.of(navigation.getUrl().toString());
			}
		}

        LogUtil.w("action " + action + " not found in navigation list (" + navigation.size() + "), searching in assets", new RuntimeException());

        // A missing stored default list is treated as empty, so the search then ends absent.
        ArrayList<Navigation> defaults = sharedPreferencesClient.loadDefaultNavigationInfo().or(new ArrayList<Navigation>());
		for (final Navigation navigation : defaults) {
			if (navigation.getAction().equals(action)) {
				return Optional.of(navigation.getUrl().toString());
			}
		}

        LogUtil.w("action " + action + " not found in assets (" + defaults.size() + ")", new RuntimeException());

		return Optional.absent();
	}
	
	/**
	 * Unlike the general lookup, this matches case-insensitively, only among EVENT entries and
	 * with no default fallback. For example, checksession finds checkSession, while a null action
	 * or no match gives null.
	 */
	public URL getUrlNavigationEventForAction(final String action) {
		if (action != null) {
			for (final Navigation navigation : navigationEvents) {
				if (action.equalsIgnoreCase(navigation.getAction())) {
					return navigation.getUrl();
				}
			}
		}
		return null;
	}
	
	public ActionType getActionNavigationEventForUrl(final String urlString) {
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (final MalformedURLException e) {
			LogUtil.w("Bad url: " + urlString, e);
		}
		if (url != null) {
			for (final Navigation navigation : navigationEvents) {
				final URL urlToCompare = navigation.getUrl();
				if (urlToCompare != null) {
					// Only paths are compared, ignoring case, scheme, host and query, so a URL on
					// another host with path /Cart matches an entry for /cart. A malformed URL or
					// no match gives ActionType.none.
					if (urlToCompare.getPath().equalsIgnoreCase(url.getPath())) {
						return ActionType.actionFromName(navigation.getAction());
					}
				}
			}
		}
		return ActionType.none;
	}

    public void updateUserInfo(int id) {
        // Synchronous call. The body is applied to the shared User before the id is set, so the
        // passed id is the one saved.
        ResponseRest<UserInfoResponse> userInfoResponseRest = restClient.getUserInfo(id);
        UserInfoResponse user = userInfoResponseRest.getBody();

        this.user.updateUserWith(user);
        this.user.setId(id);

        sharedPreferencesClient.saveUser(this.user);
    }
	
	public void setNavigationList(final ArrayList<Navigation> newNavigationList) {
		// A null list is ignored and the previous lists stay; a non-null list is stored as given,
		// not copied.
		if (newNavigationList != null) {
			navigation = newNavigationList;
			final ArrayList<Navigation> events = new ArrayList<>();
			for (final Navigation navigationItem : navigation) {
				if ("EVENT".equals(navigationItem.getNavigationType())) {
					events.add(navigationItem);
				}
			}
			navigationEvents = events;
		}
	}

    public void logout() {
        LogUtil.i("Logout session");
        // Tracked first so the event still carries the id before it is reset to 0.
        trackLogoutMelvarel(user.getEmail(), user.getId());
        sharedPreferencesClient.clearSessionInfo();
        user.setId(0);
        CDLApplication app = CDLApplication.getInstance();
        app.getCdlCookieManager().clearCookies();
        if (app.getWebViewInstance() != null) {
            app.getWebViewInstance().clearCache(true);
        }
    }

    public boolean isLogging() {
        return isLogging;
    }

    public void setIsLogging(boolean isLogging) {
        this.isLogging = isLogging;
    }

    /**
     * Método para registrar el logout del usuario en la plataforma de Melvarel
     * @param mail Correo del usuario
     */
    private void trackLogoutMelvarel(String mail, int userId) {
        // The id is sent as a string under user_id, and the result is only logged.
        Hashtable<String, String> hash = new Hashtable<>();
        hash.put("user_id", String.valueOf(userId));
        SMEvent event = new SMEventUserLogout(mail, hash, new SMCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("Melvarel logout event OK. " + result);
            }

            @Override
            public void onError(int responseCode, Exception exception) {
                LogUtil.w("Melvarel logout event ERROR. " + responseCode, exception);
            }
        });
        SMManager.getInstance().sendSMEvent(event);
    }

}
