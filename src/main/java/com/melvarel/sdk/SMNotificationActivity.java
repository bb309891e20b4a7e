package com.melvarel.sdk;

/**
 * Opened when a notification is tapped: SMBaseActivity displays the message that the intent carries.
 */
public class SMNotificationActivity extends SMBaseActivity {
}
