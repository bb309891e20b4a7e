/*
 * Pairs a scan type with its content string, both public and mutable, and exposes them through
 * record-style accessors type() and content().
 */
package com.talrenix.events;

public class CameraScanEvent {
    public String type;
    public String content;

    public CameraScanEvent(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String content() {
        return this.content;
    }

    public String type() {
        return this.type;
    }
}
