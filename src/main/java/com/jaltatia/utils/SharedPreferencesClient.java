package com.jaltatia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltatia.models.Navigation;
import com.jaltatia.models.User;
import com.google.common.base.Optional;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Cliente que realiza todas las operaciones con las preferences.
 * Todos los datos de preferencias se almacenan mediante Gson.
 */
public class SharedPreferencesClient {

	/**
	 * Session, navigation and version data live in CDL_PREFERENCES; only the tutorial flag uses
	 * the CDLAPP file. Renaming a key or file makes existing installs lose the stored value.
	 */
	private final static String USER_KEY = "CDL_USER";
	private final static String NAVIGATION_INFO_KEY = "NAVIGATION_INFO_KEY";
	private final static String TIMESTAMP_AUTH_KEY = "TIMESTAMP_AUTH_KEY";
	private final static String TUTORIAL_FINISHED_KEY = "preference_tutorial_finished";
	
	private static final String APP_PREFERENCES_KEY = "CDLAPP";
	/**
	 * Package-private so UpdateApkManager can edit this file directly.
	 */
	static final String CDL_PREFERENCES_KEY = "CDL_PREFERENCES";

	private final static String PREFS_FLAG_NOTIFICATION_ENABLED = "notifications_enabled";
    private final static String PREFS_FLAG_VERSION_APK = "version_apk";

	private final Context context;
	private final Gson gson;
	
	
	public SharedPreferencesClient(Context context) {
		this.context = context;
		this.gson = new Gson();
	}
	
	private static Type getTypeOfNavigationList() {
		// The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
		// build Navigation objects rather than maps.
		final Type listNavigation = new TypeToken<ArrayList<Navigation>>() {}.getType();
		return listNavigation;
	}
	
	
	/**
	 * Devuelve las urls de navegacion que estan por defecto en el sistema. Solo debería ser invocado cuando hay que cargar las urls predeterminadas por primera
	 * vez.
	 * Cargamos los datos del archivo defaultNavigationInfo.json en la carpeta assets
	 */
	public Optional<ArrayList<Navigation>> loadDefaultNavigationInfo() {

		Optional<ArrayList<Navigation>> result = Optional.absent();
		
		try {
			// Only IOException is caught. Malformed JSON in the asset reaches the caller as a Gson
			// runtime exception.
			InputStream stream = context.getAssets().open("defaultNavigationInfo.json");
			ArrayList<Navigation> navigationUrls = new Gson().fromJson(new InputStreamReader(stream), getTypeOfNavigationList());
			result = Optional.of(navigationUrls);
		} catch (IOException e) {
			LogUtil.e("SEVERE - Error retrieving default navigation urls", e);
		}

		return result;
	}
	

	/**
	 * Carga la lista de objetos {@linkplain Navigation}, que tienen la información de cada uno de los elementos de navegación de la aplicación
	 * @return opcional que puede contener la información de navegación, en el caso de que ya esté almacenado en el cliente.
	 * 		Si no existen elementos almacenados, devuelve un opcional vacío
	 * 	
	 */
	public Optional<ArrayList<Navigation>> loadNavigationInfo() {
		// recupero la urls de navegación almacenada en las preferences
		String navigationInfoJson = context.getSharedPreferences(CDL_PREFERENCES_KEY, Context.MODE_PRIVATE).getString(NAVIGATION_INFO_KEY, null);
		// Unlike loadUser, corrupt stored JSON is not caught here and propagates as
		// JsonSyntaxException.
		return navigationInfoJson == null ? Optional.<ArrayList<Navigation>> absent() : Optional.of(getNavigationInfoListFrom(navigationInfoJson));
	}
	

	/**
	 * Guarda la informacion de navegacion en las preferences
	 * @param navigationInfoUrls
	 */
	public void saveNavigationInfo(ArrayList<Navigation> navigationInfoUrls) {
		// apply updates the in-memory copy at once and writes to disk in the background, so an
		// immediate load sees the new list.
		context.getSharedPreferences(CDL_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putString(NAVIGATION_INFO_KEY, gson.toJson(navigationInfoUrls)).apply();
	}
	
	/**
	 * Devuelve el listado de navegación a partir de un Json serializado
	 * @param urlsJson
	 */
	private ArrayList<Navigation> getNavigationInfoListFrom(String urlsJson) {
		return gson.fromJson(urlsJson, getTypeOfNavigationList());
	}
	
	/**
	 * Guarda el usuario en las preferences
	 * @param user
	 */
	public void saveUser(User user) {
		// Written with User.toJSON but read back with Gson, so both must agree on field names.
		context.getSharedPreferences(CDL_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putString(USER_KEY, user.toJSON()).apply();
	}

	/**
	 * Guarda el momento en el que se realizó la última autorización de sesión
	 */
	public void saveTimestampAuth() {
		// Wall-clock milliseconds, so changing the device clock shifts any age computed from this
		// value.
		context.getSharedPreferences(CDL_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putLong(TIMESTAMP_AUTH_KEY, System.currentTimeMillis()).apply();
	}

	/**
	 * Devuelve el momento en el que se realizó la última autorización de sesión, -1 si no existe
	 */
	public long getTimestampAuth() {
		return context.getSharedPreferences(CDL_PREFERENCES_KEY, Context.MODE_PRIVATE).getLong(TIMESTAMP_AUTH_KEY, -1);
	}

	/**
	 * Carga el usuario si lo hubiera en las preferences
	 * @return Optional del usuario
	 * 			Opcional vacío si el usuario no estuviera en las preferences, en 
	 *          caso contrario opcional con el usuario
	 */
	public Optional<User> loadUser() {
		
		
		try {
			String userJson = context.getSharedPreferences(CDL_PREFERENCES_KEY, Context.MODE_PRIVATE).getString(USER_KEY, null);
			// A missing key and unparseable JSON both end as an empty Optional.
			if (userJson == null) {
				LogUtil.i("There is no user in preferences");
				return Optional.absent();
			}
			return Optional.of(getUserFromJsonString(userJson));
		} catch (JsonSyntaxException e) {
			LogUtil.i("No user data stored");
			return Optional.absent();
		}
		
	}
	
	private User getUserFromJsonString(String userJson) throws JsonSyntaxException {
		return gson.fromJson(userJson, User.class);
	}

    /**
     * Elimina los datos de información de navegación
     */
    public void clearNavigationInfo() {
        SharedPreferences.Editor editor = context.getSharedPreferences(CDL_PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
        editor.remove(NAVIGATION_INFO_KEY);
        editor.apply();
    }
	
	/**
	 * Elimina toda la información de la sesión almacenada en las a preferences (usuario, momento de la última autorización)
	 */
	public void clearSessionInfo() {
		// Both removals go through one editor, so the user and the timestamp are cleared together.
		SharedPreferences.Editor editor = context.getSharedPreferences(CDL_PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
		editor.remove(USER_KEY);
        editor.remove(TIMESTAMP_AUTH_KEY);
		editor.apply();
	}

    /**
     * Tiene contruido el flag en preferencias de que el turorial ya ha finalizado.
     * Comprueba si tiene el flag, siendo true o false
     */
    public boolean hasKeyTutorial() {
        // Mode 0 is MODE_PRIVATE. This only checks that the key exists, whatever its value.
        // UpdateApkManager uses it to tell an upgrade from a first install.
        return context.getSharedPreferences(APP_PREFERENCES_KEY, 0).contains(TUTORIAL_FINISHED_KEY);
    }
	
	/**
	 * Devuelve <code> true </code> si se ha finalizado el tutorial, en caso contrario <code>false</code></br>
     * Este flag controla si el tutorial ha finalizado o no.
	 */
	public boolean isTutorialFinished() {
		return context.getSharedPreferences(APP_PREFERENCES_KEY, 0).getBoolean(TUTORIAL_FINISHED_KEY, false);
	}
	
	/**
	 * Indica que se ha finalizado el tutorial quedará grabado en preferencias que el tutorial ha finalizado
	 */
	public void setTutorialAsFinished() {
		context.getSharedPreferences(APP_PREFERENCES_KEY, 0).edit().putBoolean(TUTORIAL_FINISHED_KEY, true).apply();
	}

    /**
     * Almacena en las preferences el código de versión de la apk.
     */
    public void saveToPrefsAppVersion() {
        int appVersion = Utils.getAppVersionCode();
        context.getSharedPreferences(CDL_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putInt(PREFS_FLAG_VERSION_APK, appVersion).apply();
    }

    public int getPrefsAppVersion() {
        // Returns 0 when nothing was saved, which UpdateApkManager treats as older than every
        // migration threshold.
        return context.getSharedPreferences(CDL_PREFERENCES_KEY, Context.MODE_PRIVATE).getInt(PREFS_FLAG_VERSION_APK, 0);
    }


    /**
     * Devuelve true si las notificaciones push están activas
     */
    public boolean isNotificationsEnabled() {
        // Defaults to true, so notifications count as enabled until the user turns them off.
        return context.getSharedPreferences(CDL_PREFERENCES_KEY, Context.MODE_PRIVATE).getBoolean(PREFS_FLAG_NOTIFICATION_ENABLED, true);
    }

    public void changeNotificationStatus(boolean status) {
        context.getSharedPreferences(CDL_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putBoolean(PREFS_FLAG_NOTIFICATION_ENABLED, status).apply();
    }
}
