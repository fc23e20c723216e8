package com.dramerio.redrawkeyboard.stickers;

import java.util.List;

public abstract class StickerSource {

    public abstract List<InstalledStickerDescription> getInstalledPacks();

    /**
     * Returns null when the pack's frames cannot be read.
     */
    public abstract Sticker loadSticker(InstalledStickerDescription description);

    public abstract void removePack(InstalledStickerDescription description);
}
