package com.dramerio.redrawkeyboard.stickers;

import android.net.Uri;

/**
 * A sticker pack as listed by a StickerSource. Equality uses id, name and preview path, so a pack
 * found again by a later scan equals the earlier one.
 */
public class InstalledStickerDescription {
    public final Uri path;
    public final String name;
    public final int id;

    public InstalledStickerDescription(Uri path, String name, int id) {
        this.path = path;
        this.name = name;
        this.id = id;
    }

    public boolean isInstalled() {
        return false;
    }

    /**
     * Only packs installed on the device can be removed.
     */
    public boolean isDeletable() {
        return isInstalled();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof InstalledStickerDescription))
            return false;

        InstalledStickerDescription description = (InstalledStickerDescription) other;
        if (id != description.id)
            return false;
        if (path != null ? !path.equals(description.path) : description.path != null)
            return false;
        return name != null ? name.equals(description.name) : description.name == null;
    }

    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + id;
        return result;
    }
}
