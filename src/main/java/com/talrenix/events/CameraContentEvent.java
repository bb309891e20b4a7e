/*
 * Holds one camera content string in a public field, which the no-argument constructor leaves
 * null.
 */
package com.talrenix.events;

public class CameraContentEvent {
    public String content;

    public CameraContentEvent() {
    }

    public CameraContentEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }
}
