/*
 * Registers with Google Cloud Messaging under SMManager's sender id on a background thread, then
 * hands the result to delegate on the main thread. On an IOException the result is "Error: " plus
 * the exception message, so the delegate receives either a registration id or that text.
 */
package com.melvarel.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class Register extends AsyncTask<Void, Void, String> {
    private GoogleCloudMessaging googleCloudMessaging;
    private final String senderId;
    private final Context context;

    /**
     * Created on first use and reused within this task instance.
     */
    GoogleCloudMessaging getGoogleCloudMessaging() {
        if (googleCloudMessaging == null) {
            googleCloudMessaging = GoogleCloudMessaging.getInstance(context);
        }

        return googleCloudMessaging;
    }

    /**
     * Must be assigned before execute, because onPostExecute calls it without a check.
     */
    public RegisterResponse delegate = null;

    public Register(Context context) {
        this.context = context;
        this.senderId = SMManager.GOOGLE_APPLICATION_ID;
    }

    protected String doInBackground(Void... params) {
        String msg = "";
        try {
            SMLog.i("SM_SDK", "Registering to Google Cloud Messaging...");
            GoogleCloudMessaging gcm = getGoogleCloudMessaging();

            //Registers with the sender ID and gets the registration ID
            String regId = gcm.register(senderId);
            msg = regId;
            SMLog.d("SM_SDK", "New registration id: " + regId);

        } catch (IOException ex) {
            SMLog.e("SM_SDK", ex.getMessage(), ex);
            msg = "Error: " + ex.getMessage();
        }

        return msg;
    }

    @Override
    protected void onPostExecute(String regId) {
        delegate.storeRegistrationId(regId);
    }
}
