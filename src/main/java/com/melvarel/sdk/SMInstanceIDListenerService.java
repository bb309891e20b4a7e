/*
 * Responds to instance ID token refreshes by starting SMRegistrationIntentService, which handles
 * registration with the new token.
 */
package com.melvarel.sdk;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class SMInstanceIDListenerService extends InstanceIDListenerService {


    /**
     * Package-private, so a subclass in this package can override how the explicit service intent
     * is built.
     */
    Intent getIntent(Context context, Class<?> cls) {
        return new Intent(context, cls);
    }

    @Override
    public void onTokenRefresh() {
        Intent intent = getIntent(this, SMRegistrationIntentService.class);
        startService(intent);
    }
}
