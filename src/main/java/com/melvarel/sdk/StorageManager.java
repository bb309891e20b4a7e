package com.melvarel.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Class used to manage the storage.
 */
class StorageManager {
    private final Context context;

    ObjectOutput getObjectOutput(FileOutputStream fos) throws Exception {
        return new ObjectOutputStream(fos);
    }

    ObjectInput getObjectInput(FileInputStream fis) throws Exception {
        return new ObjectInputStream(fis);
    }

    public StorageManager(Context _context) {
        context = _context;
    }

    SharedPreferences getSharedPreferences() {
        // Every key shares the private preference file MelvarelSDK.
        return context.getSharedPreferences("MelvarelSDK", Context.MODE_PRIVATE);
    }

    /**
     * Stores a value in the SDK context.
     *
     * @param key   the key.
     * @param value the value.
     */
    public void write(String key, String value) {
        SharedPreferences storage = getSharedPreferences();
        
        SMLog.d("SM_SDK", "Saving " + key + ": " + value);
        
        SharedPreferences.Editor editor = storage.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored by the time write returns.
        editor.commit();
    }

    /**
     * Reads a value from the SDK context.
     *
     * @param key the key.
     * @return the value.
     */
    public String read(String key) {
        SharedPreferences storage = getSharedPreferences();
        // A missing key reads as an empty string.
        return storage.getString(key, "");
    }

    /**
     * Stores a serializable object in the SDK context.
     *
     * @param key    the key.
     * @param object the serializable object.
     * @throws Exception
     */
    public void writeInPrivateFile(String key, Object object) throws Exception {
        // Each key names its own file in app-private storage, and writing replaces any previous
        // content.
        FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);

        ObjectOutput out = getObjectOutput(fos);
        out.writeObject(object);
        out.close();
        fos.close();
    }

    /**
     * Reads a serializable object from the SDK context.
     *
     * @param key the key.
     * @return the object.
     * @throws Exception
     */
    public Object readFromPrivateFile(String key) throws Exception {
        Object o = null;

        File f = context.getFileStreamPath(key);
        // A key that was never written yields null rather than an exception.
        if (f != null && f.exists()) {
            FileInputStream fis = context.openFileInput(key);

            ObjectInput in = getObjectInput(fis);
            o = in.readObject();
            in.close();
            fis.close();
        }

        return o;
    }
}
