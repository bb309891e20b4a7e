/*
 * Keeps one process-wide connection to Chrome's Custom Tabs service and opens URLs through it.
 * Creating the instance binds the service; on connect the browser is warmed up and a session is
 * stored for later launches. onDestroy unbinds and clears the singleton, so the next getInstance
 * starts over.
 */
package com.talrenix;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.talrenix.plugins.PluginsLoader;

public class RskCustomTabsClient {

    /**
     * volatile makes the unlocked null check in getInstance see a fully built instance.
     */
    public static volatile RskCustomTabsClient instance;
    public CustomTabsServiceConnection serviceConnection;
    public final Context context;
    public CustomTabsSession session;

    public RskCustomTabsClient(Context context){
        this.context = context;
        this.connectCustomTabsService();
    }

    public static RskCustomTabsClient getInstance(Context context) {
        // Double check locking pattern
        if (instance == null) {
            // Locks on the PluginsLoader class object; the context from the first caller is kept
            // for the singleton's whole life.
            synchronized (PluginsLoader.class) {
                if (instance == null) instance = new RskCustomTabsClient(context);
            }
        }
        return instance;
    }

    public void connectCustomTabsService(){
        this.serviceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // Runs asynchronously after binding; until then session is null.
                setSession(RskCustomTabsClient.this, createCustomTabSession(client));
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };

        // Binds only to the Chrome package; if the bind fails, the callback never fires and
        // session stays null.
        CustomTabsClient.bindCustomTabsService(context, "com.android.chrome", serviceConnection);
    }

    public CustomTabsSession createCustomTabSession(CustomTabsClient client){
        // warmup with flags 0 asks the browser process to start ahead of the first launch.
        client.warmup(0L);
        return client.newSession(new CustomTabsCallback(){
            @Override
            public void onNavigationEvent(int navigationEvent, Bundle extras) {
                Log.i("CTB-onNavigationEvent", String.valueOf(navigationEvent));
                super.onNavigationEvent(navigationEvent, extras);
            }

            @Override
            public void onPostMessage(String message, Bundle extras) {
                Log.i("CTB-onPostMessage", message);
                super.onPostMessage(message, extras);
            }
        });
    }

    public void launchUrl(Uri targetUrl){
        openCustomTabs(targetUrl);
    }

    public void onDestroy(){
        try{
            if(this.serviceConnection != null){
                // unbindService throws if the connection was never bound; the exception is
                // swallowed, so teardown still reaches the reset of instance.
                this.context.unbindService(this.serviceConnection);
            }
        }catch(Exception e){
            // do nothing
        }
        instance = null;
    }

    public void openCustomTabs(Uri webPage) {
        // The builder accepts a null session, so launches before the service connects still open,
        // just without the warmed-up session.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(this.session);

        builder.setShowTitle(true);
        builder.setInstantAppsEnabled(true);
        builder.setUrlBarHidingEnabled(true);
        builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);

        // Abrir la página web en Custom Tabs
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this.context, webPage);
    }

    public static void setSession(RskCustomTabsClient client, CustomTabsSession session) {
        client.session = session;
    }
}
