/*
 * Event carrying one Intent, readable through the public field or the getter and replaceable via
 * the setter.
 */
package com.talrenix;

import android.content.Intent;

public class NotificationRecievedEvent {

    public Intent i;

    public NotificationRecievedEvent(Intent i) {
        this.i = i;
    }

    public Intent getI() {
        return i;
    }

    public void setI(Intent i) {
        this.i = i;
    }
}
