/*
 * Deep-copies by serializing the object to a byte array and reading it back; transient fields come
 * back with default values.
 */
package com.mm.android.direct.commonmodule.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of device SDK structures (serializable), so an edit can be undone from a backup.
 */
public class NetSdkCopyUtil {
    @SuppressWarnings("unchecked")
    public static <T> T copy(T source) {
        // Null returns null before any stream is made.
        if (source == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(source);
            out.close();
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            // Any failure, such as an unserializable member, becomes an unchecked exception naming
            // the class.
            throw new IllegalArgumentException("not copyable: " + source.getClass().getName(), e);
        }
    }
}
