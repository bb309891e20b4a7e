/*
 * Holds a request code, a result code and an Intent, all final and set once in the constructor,
 * with a plain getter for each; nothing here checks the Intent for null.
 */
package com.talrenix.events;

import android.content.Intent;

public class OnActivityResultEvent {
    public final int requestCode;
    public final int resultCode;
    public final Intent intent;

    public OnActivityResultEvent(int requestCode, int resultCode, Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }
    public Intent getIntent() {
        return intent;
    }
    public int getRequestCode() {
        return requestCode;
    }
    public int getResultCode() {
        return resultCode;
    }
}
