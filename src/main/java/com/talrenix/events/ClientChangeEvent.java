/*
 * Immutable carrier of a type string, a content string and the WebView they concern, read through
 * record-style accessors; the constructor stores the view reference itself, so every reader shares
 * the same WebView object.
 */
package com.talrenix.events;

import android.webkit.WebView;

public class ClientChangeEvent {
    public final String type;
    public final String content;
    public final WebView view;

    public ClientChangeEvent(String type, String content, WebView view) {
        this.type = type;
        this.content = content;
        this.view = view;
    }

    public String content() {
        return this.content;
    }

    public String type() {
        return this.type;
    }

    public WebView view() {
        return this.view;
    }
}
