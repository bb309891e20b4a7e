package com.melvarel.sdk;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import android.view.Menu;

/**
*Regular flow Activity - runs base operations at every start.<br/>
* <p>Extend <code>SMBaseActivity</code> to perform base operations on <code>Start</code>.</p>
* <ul>
* <li>Registers a receiver for GCM messages</li>
* <li>If the app is launched because of an incoming GCM notification, retrieves the notification content</li>
* <li>If the activity receives a GCM notification in onNewIntent, retrieves the notification content</li>
* </ul>
* <p></p>
*/
public class SMBaseActivity extends AppCompatActivity {

    private WebServiceManager webServiceManager;
    private SMForegroundGcmBroadcastReceiver foregroundGcmBroadcastReceiver;

    WebServiceManager getWebServiceManager() {
        if(webServiceManager == null)
            webServiceManager = new WebServiceManager(this);

        return webServiceManager;
    }

    SMForegroundGcmBroadcastReceiver getSMForegroundGcmBroadcastReceiver() {
        if(foregroundGcmBroadcastReceiver == null)
            foregroundGcmBroadcastReceiver = new SMForegroundGcmBroadcastReceiver(this);

        return foregroundGcmBroadcastReceiver;
    }

    SMManager getSMManager() {
        return SMManager.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            // AppCompat layouts fail to inflate under a theme that is not an AppCompat theme, so
            // this retries once with the SDK theme.
            setContentView(R.layout.activity_sell_base);
        } catch(Exception e) {
            setTheme(R.style.Theme_SMTheme);

            try{
                setContentView(R.layout.activity_sell_base);
            } catch (Exception exception) {
                SMLog.e("SM_SDK", getString(R.string.sm_error_display_message), exception);
                // Returning here skips executeBaseOperationsOnCreate, so a message in the
                // launching intent is not shown.
                return;
            }
        }

        // Handles any message carried by the intent that launched the activity.
        executeBaseOperationsOnCreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sell_base, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the device on every start. The receiver registered here is unregistered in
        // onStop, and the two must stay paired or unregisterReceiver throws.
        executeBaseOperationsOnStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        executeBaseOperationsOnStop();
    }

    /**
     * Called when a GCM received notification is resent by the system
     * (as an alternative to being refired the old intent through onCreate,
     * since onCreate will refire the Intent.getIntent().
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles messages sent to an instance that is already running, where onCreate does not
        // run again.
        getSMManager().checkAndDisplayMessage(intent, this);
    }

    void executeBaseOperationsOnCreate() {
        getSMManager().checkAndDisplayMessage(getIntent(), this);
    }

    void executeBaseOperationsOnStart() {
        SMForegroundGcmBroadcastReceiver receiver = getSMForegroundGcmBroadcastReceiver();
        // Registered only while the activity is started, so foreground messages reach this
        // receiver between onStart and onStop.
        // The push broadcasts come from Google Play services, another app.
        ContextCompat.registerReceiver(this, receiver, receiver.getIntentFilter(),
                "com.google.android.c2dm.permission.SEND", null, ContextCompat.RECEIVER_EXPORTED);
        getSMManager().registerDevice(this);
    }

    void executeBaseOperationsOnStop() {
        unregisterReceiver(getSMForegroundGcmBroadcastReceiver());
    }
}
