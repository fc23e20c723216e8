/*
 * Preview holder that also carries the installed sticker shown in its row, null until code binding
 * the row assigns it.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.holder;

import android.view.View;

import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;

/**
 * Container for an image only preview.
 */

public class InstalledStickerViewHolder extends PreviewViewHolder {

    public InstalledStickerDescription sticker = null;

    public InstalledStickerViewHolder(View v) {
        super(v);
    }

}
