/*
 * Cancel click with the label fixed to "Cancel" and the Action set to ClickButtonCancel. It
 * serializes with the SMEventButtonClick layout.
 */
package com.melvarel.sdk;

import java.util.Hashtable;

class SMEventCancel extends SMEventButtonClick
{
    static final long serialVersionUID = 1L;

    public SMEventCancel() {
        super();
    }

    public SMEventCancel(String p_pushId, String p_messageId, boolean isIAM, Hashtable<String, String> p_data, Hashtable<String, String> p_dataPush) {
        // p_pushId fills the button id slot, p_messageId becomes PushID, and isIAM picks
        // inAppMessage or push.
        super(p_pushId, "Cancel", p_messageId, isIAM ? BaseMessage.LogicalType.inAppMessage : BaseMessage.LogicalType.push, p_data, p_dataPush);
        Action = SMEventActionEnum.ClickButtonCancel;
    }
}
