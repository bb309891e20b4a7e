package com.melvarel.sdk;

import java.util.Hashtable;

/**
 * An SMEvent representing the deregistration of a user.
 * Use this class to deregister {@link #Email}.
 */
public class SMEventUserUnregister extends SMEventUser {
    static final long serialVersionUID = 1L;

    /**
     * Email is "" rather than null for a no-arg instance. Action must be set after super, which
     * leaves the UserCustomEvent default.
     */
    public SMEventUserUnregister() {
        super("", null, null);
        this.Action = SMEventActionEnum.UserUnregistration;
    }

    /**
     * Create an SMEvent representing the deregistration of a user.
     * @param p_email Email address of the user
     * @param p_data User defined attributes
     * @param p_callback Callback of the event
     */
    public SMEventUserUnregister(String p_email, Hashtable<String, String> p_data, SMCallback p_callback) {
        super(p_email, p_data, p_callback);
        this.Action = SMEventActionEnum.UserUnregistration;
    }
}
