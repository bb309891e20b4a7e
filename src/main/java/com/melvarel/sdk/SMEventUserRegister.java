package com.melvarel.sdk;

import java.util.Hashtable;

/**
 * An SMEvent representing the registration of a user.
 * Use this class to register {@link #Email}.
 */
public class SMEventUserRegister extends SMEventUser {
    static final long serialVersionUID = 1L;

    /**
     * Email is "" rather than null for a no-arg instance. Action must be set after super, which
     * leaves the UserCustomEvent default.
     */
    public SMEventUserRegister() {
        super("", null, null);
        this.Action = SMEventActionEnum.UserRegistration;
    }

    /**
     * Create an SMEvent representing the registration of a user.
     * @param p_email Email address of the user
     * @param p_data User defined attributes
     * @param p_callback Callback of the event
     */
    public SMEventUserRegister(String p_email, Hashtable<String, String> p_data, SMCallback p_callback) {
        super(p_email, p_data, p_callback);
        this.Action = SMEventActionEnum.UserRegistration;
    }
}
