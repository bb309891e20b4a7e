/*
 * Event for an opened message; for in-app content it also records a display mode. Its serialized
 * layer is version then displayMode, and reading tolerates a stream where this layer cannot be
 * read.
 */
package com.melvarel.sdk;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

class SMEventPushOpened extends SMEventAction {
    static final long serialVersionUID = 1L;
    /**
     * Private and hiding the parent's field, so this layer writes 1.4.
     */
    private double smVersion = 1.4;

    SMInAppContent.DisplayMode displayMode;

    public SMEventPushOpened() {
        super();
    }

    public SMEventPushOpened(String p_pushId, BaseMessage.LogicalType p_type, Hashtable<String, String> p_data) {
        super(p_pushId, p_type, p_data);
        Action = SMEventActionEnum.PushOpened;
    }

    /**
     * The kind is fixed to inAppContent for the display-mode form.
     */
    public SMEventPushOpened(String p_pushId, Hashtable<String, String> p_data, SMInAppContent.DisplayMode p_mode) {
        super(p_pushId, BaseMessage.LogicalType.inAppContent, p_data);
        Action = SMEventActionEnum.PushOpened;
        displayMode = p_mode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SMEventPushOpened that = (SMEventPushOpened) o;

        // Enum identity comparison; two null modes count as equal.
        return displayMode == that.displayMode;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (displayMode != null ? displayMode.hashCode() : 0);
        return result;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // If reading this layer throws, for instance because the stream holds no further objects,
        // the failure is logged at debug level and displayMode stays null.
        try {
            double sdkDeserializedVersion = (double) in.readObject();
            // Below version 1.4, no display mode is read.
            if (sdkDeserializedVersion >= 1.4) {
                displayMode = (SMInAppContent.DisplayMode) in.readObject();
            }
        }catch(Exception e){
            SMLog.d("SM_SDK", "Deserialization of 1.3 event in 1.4");
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(smVersion);
        out.writeObject(displayMode);
    }
}
