// Stand-in for Google Play services' GCM / Instance ID (not served; GCM is shut down): only the called members.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' InstanceIDListenerService (play-services-iid, not served):
 * a service whose onTokenRefresh a subclass overrides. Nothing refreshes tokens here.
 */
public class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
