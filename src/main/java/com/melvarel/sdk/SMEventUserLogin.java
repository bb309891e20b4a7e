package com.melvarel.sdk;

import java.util.Hashtable;

/**
 * An SMEvent representing the login of a user.
 * Use this class to inform the SM Service about the login of {@link #Email}.
 */
public class SMEventUserLogin extends SMEventUser {
    static final long serialVersionUID = 1L;

    /**
     * Email is "" rather than null for a no-arg instance. Action is set after super because
     * SMEvent defaults to UserCustomEvent.
     */
    public SMEventUserLogin() {
        super("",null,null);
        this.Action = SMEventActionEnum.UserLogin;
    }

    /**
     * Create an SMEvent representing the login of a user.
     * @param p_email Email address of the user
     * @param p_data User defined attributes
     * @param p_callback Callback of the event
     */
    public SMEventUserLogin(String p_email, Hashtable<String, String> p_data, SMCallback p_callback) {
        super(p_email, p_data, p_callback);
        this.Action = SMEventActionEnum.UserLogin;
    }
}
