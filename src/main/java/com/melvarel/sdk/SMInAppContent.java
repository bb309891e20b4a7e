/*
 * In-app content item that is built from a JSON payload and persisted through Java
 * externalization. The constructor reads each field from the nested "sm" object and keeps the
 * default for any key that is absent or null. It marks the object as in-app content only when that
 * object exists. writeExternal and readExternal must keep the same field order, since the stream
 * carries values without names. Equality and hashing look at the id alone.
 */
package com.melvarel.sdk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

import org.json.JSONObject;

public class SMInAppContent extends BaseMessage implements Externalizable {
    /**
     * Checked on deserialization even for Externalizable classes; changing it makes previously
     * stored objects unreadable.
     */
    static final long serialVersionUID = 1L;

    public static enum DisplayMode {
        OnlyOnce,
        UntilReplaced
    }

    /**
     * Always written first; readExternal reads it back and discards it.
     */
    double smVersion = 1.4;
    /**
     * Creation and expiration are taken from the JSON as raw longs and stay 0 when their keys are
     * missing.
     */
    long creation;
    long expiration;
    SMContentType type;
    DisplayMode displayMode;
    /**
     * Empty rather than null when the payload has no category.
     */
    String category = "";
    SMLink[] links = null;
    /**
     * The constructor never sets this, so a freshly parsed item is unseen; the flag survives
     * serialization.
     */
    boolean seen = false;

    public SMInAppContent() {
    }

    public SMInAppContent(String jSon) {
        Gson gs = new Gson();
        try {
            // Any parse failure, including malformed data or lnks strings, is logged instead of
            // thrown, and fields read before the failure keep their values.
            JSONObject inAppContent = new JSONObject(jSon);

            // Without an "sm" object nothing is set, not even logicalType.
            if (!inAppContent.isNull("sm")) {
                JSONObject sm = inAppContent.getJSONObject("sm");

                if (!sm.isNull("title")) {
                    title = sm.getString("title");
                }

                if (!sm.isNull("body")) {
                    body = sm.getString("body");
                }

                if (!sm.isNull("id")) {
                    id = sm.getString("id");
                }

                if (!sm.isNull("type")) {
                    type = SMContentType.fromInteger(sm.getInt("type"));
                }

                if (!sm.isNull("category")) {
                    category = sm.getString("category");
                }

                if (!sm.isNull("creation")) {
                    creation = sm.getLong("creation");
                }

                if (!sm.isNull("expiration")) {
                    expiration = sm.getLong("expiration");
                }

                // Only 0 maps to OnlyOnce; any other number, for example 1 or 7, becomes
                // UntilReplaced, and a missing key leaves displayMode null.
                if (!sm.isNull("display-mode")) {
                    int intDisplayMode = sm.getInt("display-mode");

                    switch (intDisplayMode) {
                        case 0:
                            displayMode = DisplayMode.OnlyOnce;
                            break;
                        default:
                            displayMode = DisplayMode.UntilReplaced;
                            break;
                    }
                }

                // "data" holds JSON encoded as a string inside the JSON, which Gson decodes into a
                // string map; an empty string leaves data untouched.
                if (!sm.isNull("data")) {
                    String data = sm.getString("data");
                    if (!TextUtils.isEmpty(data)) {
                        this.data = gs.fromJson(data, new TypeToken<Hashtable<String, String>>() {
                        }.getType());
                    }
                }

                // "lnks" likewise holds a JSON array as a string and is decoded into SMLink
                // objects.
                if (!sm.isNull("lnks")) {
                    String buttons = sm.getString("lnks");
                    if (!TextUtils.isEmpty(buttons)) {
                        this.links = gs.fromJson(buttons, SMLink[].class);
                    }
                }

                this.logicalType = LogicalType.inAppContent;
            }
        } catch (Exception ex) {
            SMLog.e("SM_SDK", ex.getMessage(), ex);
        }
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SMInAppContent that = (SMInAppContent) o;

        // Items with the same id are equal whatever their other fields, so a reloaded copy of the
        // same content equals the old one.
        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public void readExternal(ObjectInput serializedObject) throws IOException, ClassNotFoundException {
        // The stored version is read but not kept
        ((Double) serializedObject.readObject()).doubleValue();
        title = (String) serializedObject.readObject();
        body = serializedObject.readObject();
        id = (String) serializedObject.readObject();
        type = (SMContentType) serializedObject.readObject();
        category = (String) serializedObject.readObject();
        // writeObject boxed the primitives, so they come back as Long and Boolean objects; a
        // change in stream order makes these casts fail.
        creation = (Long) serializedObject.readObject();
        expiration = (Long) serializedObject.readObject();
        logicalType = (LogicalType) serializedObject.readObject();
        displayMode = (DisplayMode) serializedObject.readObject();
        seen = (Boolean) serializedObject.readObject();
        // Unchecked cast; the stored object is the Hashtable written by writeExternal.
        data = (Hashtable<String, String>) serializedObject.readObject();
        links = (SMLink[]) serializedObject.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput serializedObject) throws IOException {

        // This sequence defines the stream format: version, title, body, id, type, category,
        // creation, expiration, logicalType, displayMode, seen, data, links.
        serializedObject.writeObject(smVersion);
        serializedObject.writeObject(title);
        serializedObject.writeObject(body);
        serializedObject.writeObject(id);
        serializedObject.writeObject(type);
        serializedObject.writeObject(category);
        serializedObject.writeObject(creation);
        serializedObject.writeObject(expiration);
        serializedObject.writeObject(logicalType);
        serializedObject.writeObject(displayMode);
        serializedObject.writeObject(seen);
        serializedObject.writeObject(data);
        serializedObject.writeObject(links);

    }


    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        // body is held as a general object and must contain a String for this cast to succeed.
        return (String) body;
    }

    public SMLink[] getLinks() {
        return links;
    }

    public SMContentType getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public long getCreationDate() {
        return creation;
    }

    public long getExpirationDate() {
        return expiration;
    }

    public boolean hasBeenSeen() {
        return seen;
    }

}
