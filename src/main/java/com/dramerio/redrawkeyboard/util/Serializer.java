/*
 * Turns a Serializable object into text by Java object serialization followed by Base64 encoding,
 * and reverses both steps to read it back; the two methods round-trip with each other.
 */
package com.dramerio.redrawkeyboard.util;

import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serialize some object to string, and deserialize it back again to object
 */

public class Serializer {

    private static final String TAG = "l";

    public static String serialize(Serializable o) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(o);

            byte[] data = baos.toByteArray();
            baos.close();

            ByteArrayOutputStream b64 = new ByteArrayOutputStream();

            // Flag 0 is Base64.DEFAULT, so the text gets padding and line breaks, which the
            // decoder in deserialize accepts.
            Base64OutputStream b64os = new Base64OutputStream(b64, 0);
            b64os.write(data);
            // Closing writes out the last, padded block; reading b64 before this would lose the
            // tail.
            b64os.close();
            b64.close();

            return new String(b64.toByteArray());
        } catch (IOException e) {
            Log.e(TAG, "serializing object", e);
            e.printStackTrace();
        }

        // Callers get null when writing fails, for example when the object graph holds a member
        // that is not serializable, since NotSerializableException is an IOException.
        return null;

    }

    /**
     * Returns null on any failure, such as text that is not valid Base64 or a class that cannot be
     * found, so callers must check before casting.
     */
    public static Object deserialize(String string) {
        Object o = null;
        try {
            ByteArrayInputStream in =
                    new ByteArrayInputStream(string.getBytes());

            Base64InputStream b64is = new Base64InputStream(in, 0);
            ObjectInputStream ois = new ObjectInputStream(b64is);

            o = ois.readObject();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

}
