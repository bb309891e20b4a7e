/*
 * Receives the email and password that page JavaScript reads from a shop login form, and starts a
 * native login when the values are usable, so that the app session follows the web session.
 * onLogin filters the values and compares them with the current session user. performLogin marks
 * the session as logging in, then builds the request and runs a LoginTask after a delay.
 */
package com.jaltatia.shop;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.jaltatia.CDLApplication;
import com.jaltatia.jobs.LoginTask;
import com.jaltatia.models.SessionManager;
import com.jaltatia.rest.request.LoginUserRequest;
import com.jaltatia.utils.LogUtil;
import com.jaltatia.utils.SecurityConfigUtils;

/**
 * JavaScript interface to implement logic in case of login events
 */
public class ShopJavaScriptInterface {

    /**
     * Used only to build SecurityConfigUtils, which supplies the device details for the login
     * request.
     */
    private final Context context;

    public ShopJavaScriptInterface(Context context) {
        this.context = context;
    }


    /**
     * Invoked from page script through the bridge name that ShopWebView registers.
     */
    @JavascriptInterface
    public void onLogin(final String email, final String password) {
        LogUtil.i("login js interface called");

        // Rejects empty values and the literal text "null" in any letter case.
        if (email.length() > 0 && password.length() > 0 && !"null".equalsIgnoreCase(email) && !"null".equalsIgnoreCase(password)) {

            LogUtil.d("data login: " + email);

            SessionManager sessionManager = CDLApplication.getInstance().getSessionManager();
            // If a different email is logged in, the local session is dropped before logging in
            // again. The same email, compared case-insensitively, skips the native login entirely.
            if (sessionManager.isUserLogged()) {
                if (!email.equalsIgnoreCase(sessionManager.getUser().getEmail())) {
                    // Force local user logout
                    sessionManager.logout();
                    performLogin(email, password);
                } else {
                    LogUtil.i("Skipping native login, user already logged");
                }
            } else {
                performLogin(email, password);
            }
        } else {
            LogUtil.w("Bad params login js " + email);
        }

    }

    private void performLogin(final String email, final String password) {
        // Set at once, so the session reports a login in progress during the 2000 ms wait.
        CDLApplication.getInstance().getSessionManager().setIsLogging(true);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.i("Perform native login");
                SecurityConfigUtils utils = new SecurityConfigUtils(context);
                // The request is built inside the runnable, so the device details are read when it
                // fires rather than when it is scheduled.
                LoginUserRequest loginUserRequest = new LoginUserRequest(email, password, "3001", utils.getFirmware(), utils.getDeviceModel(), utils.getDeviceId());
                new LoginTask(loginUserRequest).execute();
            }
        };
        // Start the native login after a short delay
        new Handler().postDelayed(runnable, 2000);
    }

}
