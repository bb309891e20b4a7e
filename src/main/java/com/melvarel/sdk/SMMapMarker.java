/*
 * Holds one map marker's position, title and description, filled from JSON through the Gson names
 * "desc", "lat" and "lng" and stored through Java externalization. writeExternal writes a version
 * number, then longitude, latitude, description and title as objects, and readExternal reads them
 * back in that same order, discarding the version. The two methods must change together, or fields
 * are read into the wrong slots.
 */
package com.melvarel.sdk;

import com.google.gson.annotations.SerializedName;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

class SMMapMarker implements Externalizable {
    static final long serialVersionUID = 4;

    /**
     * Written as the first value of every record so a reader can step over it before the fields.
     */
    double smVersion = 1.3;

    @SerializedName("desc")
    String description;
    @SerializedName("lat")
    double latitude;
    @SerializedName("lng")
    double longitude;
    String title;


    /**
     * Externalizable needs a public no-argument constructor to create the instance before
     * readExternal fills it.
     */
    public SMMapMarker() {
    }

    @Override
    public void readExternal(ObjectInput serializedObject) throws IOException, ClassNotFoundException {
        // The serialized version is read but not kept
        ((Double) serializedObject.readObject()).doubleValue();
        // Longitude comes before latitude here to mirror the order in writeExternal.
        longitude = (double) serializedObject.readObject();
        latitude = (double) serializedObject.readObject();
        description = (String) serializedObject.readObject();
        title = (String) serializedObject.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput serializedObject) throws IOException {
        serializedObject.writeObject(smVersion);
        serializedObject.writeObject(longitude);
        serializedObject.writeObject(latitude);
        serializedObject.writeObject(description);
        serializedObject.writeObject(title);
    }
}
