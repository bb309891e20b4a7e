package com.melvarel.sdk;

/**
 * A link of an In-app Content: a button with the same label, action and value.
 */
public class SMLink extends SMNotificationButton {
    static final long serialVersionUID = 1L;
}
