/*
 * Event for a click on a message button. It adds the button id, label and button data to the
 * message id and kind. Its serialized layer follows SMEventAction's as its own version, BtnID,
 * BtnLabel and BtnData, and readExternal reads them back in that order.
 */
package com.melvarel.sdk;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

class SMEventButtonClick extends SMEventAction {
    static final long serialVersionUID = 1L;
    double smVersion = 1.3;

    public String BtnID;
    public String BtnLabel;
    public Hashtable<String, String>  BtnData;

    public SMEventButtonClick() {
        super();
    }

    /**
     * p_data becomes the event Data, while p_dataPush becomes BtnData.
     */
    public SMEventButtonClick(String p_btnID, String p_btnLabel, String p_pushID, BaseMessage.LogicalType p_type, Hashtable<String, String> p_data, Hashtable<String, String> p_dataPush) {
        super(p_pushID, p_type, p_data);
        // Replaces the UserCustomEvent default from SMEvent; subclasses overwrite it again.
        Action = SMEventActionEnum.ClickButton;
        BtnID = p_btnID;
        BtnLabel = p_btnLabel;
        BtnData = p_dataPush;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SMEventButtonClick that = (SMEventButtonClick) o;

        // Null-safe comparisons: two null values count as equal.
        if (BtnID != null ? !BtnID.equals(that.BtnID) : that.BtnID != null) return false;
        if (BtnLabel != null ? !BtnLabel.equals(that.BtnLabel) : that.BtnLabel != null)
            return false;
        return BtnData != null ? BtnData.equals(that.BtnData) : that.BtnData == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (BtnID != null ? BtnID.hashCode() : 0);
        result = 31 * result + (BtnLabel != null ? BtnLabel.hashCode() : 0);
        result = 31 * result + (BtnData != null ? BtnData.hashCode() : 0);
        return result;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // The version is read to move past its slot; the field reads do not depend on it.
        double sdkDeserializedVersion = (double)in.readObject();
        BtnID =  (String)in.readObject();
        BtnLabel =  (String)in.readObject();
        BtnData =  (Hashtable<String, String>)in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(smVersion);
        out.writeObject(BtnID);
        out.writeObject(BtnLabel);
        out.writeObject(BtnData);
    }
}
