/*
 * Event for a received message, with no fields of its own. isIAM selects inAppMessage or push, and
 * it serializes with the SMEventAction layout.
 */
package com.melvarel.sdk;

import java.util.Hashtable;

class SMEventPushReceived extends SMEventAction {
    static final long serialVersionUID = 1L;

    public SMEventPushReceived() {
        super();
    }

    public SMEventPushReceived(String p_pushId, boolean isIAM, Hashtable<String, String> p_data) {
        super(p_pushId, isIAM ? BaseMessage.LogicalType.inAppMessage : BaseMessage.LogicalType.push, p_data);
        Action = SMEventActionEnum.PushReceived;
    }
}
