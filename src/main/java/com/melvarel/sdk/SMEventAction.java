/*
 * Event tied to a message id (PushID) and a message kind. Its serialized layer holds its own
 * version, then PushID, then the kind. Reading also accepts a layout where the kind slot is a
 * boolean.
 */
package com.melvarel.sdk;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

class SMEventAction extends SMEvent {
    static final long serialVersionUID = 1L;
    /**
     * Hides SMEvent's 1.3, so this layer writes 1.4.
     */
    double smVersion = 1.4;

    public String PushID;
    BaseMessage.LogicalType MessageType = BaseMessage.LogicalType.push;

    public SMEventAction() {
        super();
    }

    public SMEventAction(String p_pushID, BaseMessage.LogicalType p_type, Hashtable<String, String> p_data) {
        super(p_data, null);
        PushID = p_pushID;
        MessageType = p_type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // PushID must be non-null for equals and hashCode, which call its methods directly.
        if (!super.equals(o)) return false;

        SMEventAction that = (SMEventAction) o;

        if (MessageType != that.MessageType) return false;
        return PushID.equals(that.PushID);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + PushID.hashCode();
        result = 31 * result + MessageType.hashCode();
        return result;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        double sdkDeserializedVersion = (double)in.readObject();
        PushID = (String) in.readObject();

        // Streams at version 1.4 or above hold a LogicalType. Below that, the slot is a boolean:
        // true maps to inAppMessage and false to push.
        if(sdkDeserializedVersion >= 1.4) {
            MessageType = (BaseMessage.LogicalType) in.readObject();
        }else{
            boolean isIAM = (boolean)in.readObject();
            if(isIAM){
                MessageType = BaseMessage.LogicalType.inAppMessage;
            }else{
                MessageType = BaseMessage.LogicalType.push;
            }
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Parent fields are written first, then this layer; readExternal depends on this order.
        super.writeExternal(out);
        out.writeObject(smVersion);
        out.writeObject(PushID);
        out.writeObject(MessageType);
    }
}
