/*
 * Event carrying a user's email on top of SMEvent data and callback. The login, logout,
 * registration and deregistration subclasses set the action. Its serialized layer writes its
 * version, then Email.
 */
package com.melvarel.sdk;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

class SMEventUser extends SMEvent {
    static final long serialVersionUID = 1L;
    double smVersion = 1.3;

    public String Email;

    public SMEventUser() {
        super();
    }

    public SMEventUser(String p_email, Hashtable<String, String> p_data, SMCallback p_callback) {
        super(p_data, p_callback);
        Email = p_email;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SMEventUser that = (SMEventUser) o;

        // Null-safe comparison: two null emails count as equal.
        return Email != null ? Email.equals(that.Email) : that.Email == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (Email != null ? Email.hashCode() : 0);
        return result;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // The version is read to move past its slot before Email.
        double sdkDeserializedVersion = (double)in.readObject();
        Email = (String)in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(smVersion);
        out.writeObject(Email);
    }
}
