/*
 * Media response event: a button click labelled "Response", with Action MediaEvent, holding raw
 * bytes, text, or both. The three constructors cover bytes only, bytes with text, and text only.
 * Its serialized layer follows SMEventButtonClick's as version, media, medias, text and mediaSent.
 */
package com.melvarel.sdk;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Hashtable;

class SMEventMedia extends SMEventButtonClick {
    static final long serialVersionUID = 1L;
    double smVersion = 1.3;

    byte[] media;
    /**
     * Starts as an empty string; none of these constructors assign it, so it changes only when
     * read from a stream or set directly.
     */
    String medias = "";
    String text;
    boolean mediaSent = false;

    public SMEventMedia() {
        super();
    }

    public SMEventMedia(String p_pushId, String p_messageId, boolean isIAM, Hashtable<String, String> p_data, Hashtable<String, String> p_dataPush, byte[] p_media) {
        // As in SMEventCancel, p_pushId fills the button id and p_messageId becomes PushID.
        super(p_pushId, "Response", p_messageId, isIAM ? BaseMessage.LogicalType.inAppMessage : BaseMessage.LogicalType.push, p_data, p_dataPush);
        Action = SMEventActionEnum.MediaEvent;
        media = p_media;
        // With bytes only, text becomes "" rather than null.
        text = "";
    }

    public SMEventMedia(String p_pushId, String p_messageId, boolean isIAM, Hashtable<String, String> p_data, Hashtable<String, String> p_dataPush, byte[] p_media, String p_text) {
        super(p_pushId, "Response", p_messageId, isIAM ? BaseMessage.LogicalType.inAppMessage : BaseMessage.LogicalType.push, p_data, p_dataPush);
        Action = SMEventActionEnum.MediaEvent;
        media = p_media;
        text = p_text;
    }

    public SMEventMedia(String p_pushId, String p_messageId, boolean isIAM, Hashtable<String, String> p_data, Hashtable<String, String> p_dataPush, String p_text) {
        super(p_pushId, "Response", p_messageId, isIAM ? BaseMessage.LogicalType.inAppMessage : BaseMessage.LogicalType.push, p_data, p_dataPush);
        Action = SMEventActionEnum.MediaEvent;
        text = p_text;
        // Text-only form: mediaSent is true and media stays null.
        mediaSent = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SMEventMedia that = (SMEventMedia) o;

        if (mediaSent != that.mediaSent) return false;
        // Arrays.equals compares byte content, and two null arrays count as equal.
        if (!Arrays.equals(media, that.media)) return false;
        if (medias != null ? !medias.equals(that.medias) : that.medias != null) return false;
        return text != null ? text.equals(that.text) : that.text == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Arrays.hashCode matches the content comparison in equals, so equal events hash the same.
        result = 31 * result + (media != null ? Arrays.hashCode(media) : 0);
        result = 31 * result + (medias != null ? medias.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (mediaSent ? 1 : 0);
        return result;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        double sdkDeserializedVersion = (double)in.readObject();
        media = (byte[])in.readObject();
        medias = (String)in.readObject();
        text = (String)in.readObject();
        // The flag was written as a boxed Boolean, so it is read back as one and unboxed.
        mediaSent = (Boolean)in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(smVersion);
        out.writeObject(media);
        out.writeObject(medias);
        out.writeObject(text);
        out.writeObject(mediaSent);
    }
}
