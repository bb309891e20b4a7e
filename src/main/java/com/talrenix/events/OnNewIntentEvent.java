/*
 * Holds one Intent in a public, non-final field set by the constructor.
 */
package com.talrenix.events;

import android.content.Intent;

public class OnNewIntentEvent {

    public Intent intent;

    public OnNewIntentEvent(final Intent intent){
        this.intent = intent;
    }
}
