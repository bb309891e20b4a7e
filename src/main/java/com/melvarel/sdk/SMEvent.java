/*
 * Base event holding an action kind, string data, an optional callback and its creation time,
 * saved through Externalizable. Each subclass appends its own version number and fields after its
 * parent's, so reading must follow the same order.
 */
package com.melvarel.sdk;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class SMEvent implements Externalizable {
    static final long serialVersionUID = 1L;
    /**
     * Each class in the hierarchy declares its own smVersion, so each writeExternal writes the
     * value of its own class and not the subclass's.
     */
    double smVersion = 1.3;

    protected SMEventActionEnum Action = SMEventActionEnum.UserCustomEvent;
    public Hashtable<String, String> Data;
    public SMCallback Callback;
    /**
     * Creation time in epoch milliseconds, taken from a new GregorianCalendar.
     */
    long Time;

    public SMEvent() {
        Time = getCalendar().getTimeInMillis();
    }

    public SMEvent(Hashtable<String, String> p_data, SMCallback p_callback) {
        Data = p_data;
        Callback = p_callback;
        Time = getCalendar().getTimeInMillis();
    }

    Calendar getCalendar(){ return new GregorianCalendar();}

    protected SMEventActionEnum getAction() {
        return this.Action;
    }

    /**
     * Callback and smVersion are not compared; two events match on class, Time, Action and Data.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SMEvent smEvent = (SMEvent) o;

        if (Time != smEvent.Time) return false;
        if (Action != smEvent.Action) return false;
        return Data != null ? Data.equals(smEvent.Data) : smEvent.Data == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into an int by xoring its upper and lower halves.
        int result = (int) (Time ^ (Time >>> 32));
        result = 31 * result + Action.hashCode();
        result = 31 * result + (Data != null ? Data.hashCode() : 0);
        return result;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The version is read to move past its slot; this layer always reads the same four objects
        // after it.
        double sdkDeserializedVersion = (double)in.readObject();
        Action = (SMEventActionEnum) in.readObject();
        Data = (Hashtable<String, String>) in.readObject();
        Time = (long) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Every value is written as an object, so primitives are boxed and must be read back with
        // readObject and a cast.
        out.writeObject(smVersion);
        out.writeObject(Action);
        out.writeObject(Data);
        out.writeObject(Time);
    }
}
