/*
 * Marker event with no data; only its type carries meaning.
 */
package com.talrenix;

public class InternetBackEvent {
    public InternetBackEvent() {

    }
}
