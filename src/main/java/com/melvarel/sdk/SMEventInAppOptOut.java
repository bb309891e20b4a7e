package com.melvarel.sdk;

/**
 * Tells the server whether In-app Messages are enabled (the stored flag is read when it is sent).
 */
class SMEventInAppOptOut extends SMEvent {
    static final long serialVersionUID = 1L;

    public SMEventInAppOptOut() {
        super(null, null);
        this.Action = SMEventActionEnum.InAppOptOut;
    }
}
