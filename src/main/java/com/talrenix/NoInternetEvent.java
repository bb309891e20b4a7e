/*
 * Data-free marker event; subscribers react to its type alone.
 */
package com.talrenix;

public class NoInternetEvent {
    public NoInternetEvent() {

    }
}
