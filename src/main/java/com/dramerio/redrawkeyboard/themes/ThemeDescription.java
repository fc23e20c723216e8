/*
 * Serializable identity of a theme: id, name, variant and a URI. Android's Uri is not
 * Serializable, so uri is transient, and the custom writeObject and readObject write it and read
 * it back as a string. updatedAt is transient too and reads back as 0. equals and hashCode use
 * uri, name, id and variant, not updatedAt.
 */
package com.dramerio.redrawkeyboard.themes;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class ThemeDescription implements Serializable {
    protected transient Uri uri;
    public transient long updatedAt;
    public final String name;
    public final int id;
    /**
     * variant takes part in equals and hashCode, so changing it while the object is a hash key
     * makes the object unfindable.
     */
    public int variant;

    public Uri getUri() {
        return uri;
    }

    public ThemeDescription(Uri uri, String name, int id) {
        // -1 marks an unknown update time.
        this(uri, name, id, -1);
    }

    public ThemeDescription(Uri uri, String name, int id, long updatedAt) {
        this.uri = uri;
        this.name = name;
        this.id = id;
        this.updatedAt = updatedAt;
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof ThemeDescription))
            return false;

        ThemeDescription otherDescription = (ThemeDescription) other;
        if (id != otherDescription.id)
            return false;

        if (variant != otherDescription.variant)
            return false;

        if (uri != null ? !uri.equals(otherDescription.uri) : otherDescription.uri != null)
            return false;

        return name != null ? name.equals(otherDescription.name) : otherDescription.name == null;
    }

    public int hashCode() {
        int result = uri != null ? uri.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + id;
        result = 31 * result + variant;
        return result;
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        // uri must be non-null here, since toString is called on it.
        stream.writeObject(uri.toString());
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        uri = Uri.parse((String) stream.readObject());
    }

    public boolean isLocked() {
        return false;
    }
}
