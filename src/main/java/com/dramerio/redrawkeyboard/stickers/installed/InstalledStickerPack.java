/*
 * A sticker pack found on the device's storage that always reports itself as installed and keeps
 * the folder its sticker files live in.
 */
package com.dramerio.redrawkeyboard.stickers.installed;

import android.net.Uri;

import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;

class InstalledStickerPack extends InstalledStickerDescription {
    public final int kind;
    public final String folder;
    public final int packId;

    public InstalledStickerPack(Uri previewUrl, String name, int version, int kind, String folderName) {
        super(previewUrl, name, version);
        this.kind = kind;
        this.folder = folderName;
        // packId takes the version argument, which InstalledStickerSource fills from the pack's
        // id.
        this.packId = version;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }
}
