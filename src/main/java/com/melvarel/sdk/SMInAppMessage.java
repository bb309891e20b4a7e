/*
 * Minimal in-app message record with an id and a title, externalized as the version, the id and
 * the title, in that order. Equality and hashing use the id alone, so the id must be set before
 * either is used.
 */
package com.melvarel.sdk;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SMInAppMessage implements Externalizable {
    /**
     * Checked on deserialization; changing it makes previously stored messages unreadable.
     */
    static final long serialVersionUID = 3L;

    /**
     * Written first in each stream; readExternal reads it and discards it.
     */
    double smVersion = 1.3;

    public String id;
    public String title;


    public SMInAppMessage() {
    }


    public SMInAppMessage(String id, String title) {

        this.id = id;
        this.title = title;
    }

    @Override
    public boolean equals(Object otherMessage) {
        // Uses instanceof, so a subclass instance equals a base instance whenever their ids match.
        return otherMessage != null && otherMessage instanceof SMInAppMessage && this.id.equals(((SMInAppMessage)otherMessage).id);
    }

    @Override
    public int hashCode () {
        return this.id.hashCode();
    }

    @Override
    public void readExternal(ObjectInput serializedObject) throws IOException, ClassNotFoundException {

        // The stored version is read but not kept
        ((Double) serializedObject.readObject()).doubleValue();
        id = (String) serializedObject.readObject();
        title = (String) serializedObject.readObject();

    }

    @Override
    public void writeExternal(ObjectOutput serializedObject) throws IOException {

        serializedObject.writeObject(smVersion);
        serializedObject.writeObject(this.id);
        serializedObject.writeObject(this.title);

    }
}
