/*
 * Holds one notification button's label, id, type, action, value and string data map, stored
 * through Java externalization. writeExternal writes a version number and then each field as an
 * object in a fixed order. readExternal reads the same order back and discards the version, so
 * both methods must change together or values land in the wrong fields.
 */
package com.melvarel.sdk;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

public class SMNotificationButton implements Externalizable {
    static final long serialVersionUID = 2;

    double smVersion = 1.3;

    /**
     * Text fields default to "" so a button that was never filled still holds non-null strings.
     */
    public String label = "";
    public String id = "";
    /**
     * Written boxed as Integer and read back by casting to Integer, so the stored order must keep
     * these two integers next to each other.
     */
    public int type = 0;
    public int action = 0;
    public String value = "";
    /**
     * Has no default, so it stays null until set or read, and a null map is written as null.
     */
    public Hashtable<String, String> data;

    @Override
    public void readExternal(ObjectInput serializedObject) throws IOException, ClassNotFoundException {
        // The serialized version is read but not kept
        ((Double) serializedObject.readObject()).doubleValue();
        label = (String) serializedObject.readObject();
        id = (String) serializedObject.readObject();
        type = (Integer) serializedObject.readObject();
        action = (Integer) serializedObject.readObject();
        value = (String) serializedObject.readObject();
        data = (Hashtable<String, String>) serializedObject.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput serializedObject) throws IOException {
        serializedObject.writeObject(smVersion);
        serializedObject.writeObject(label);
        serializedObject.writeObject(id);
        serializedObject.writeObject(type);
        serializedObject.writeObject(action);
        serializedObject.writeObject(value);
        serializedObject.writeObject(data);
    }
}
