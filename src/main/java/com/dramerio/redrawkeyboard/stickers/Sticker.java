package com.dramerio.redrawkeyboard.stickers;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames of one sticker pack. Frame paths are relative to the app's files directory.
 */
public class Sticker {
    public final String folder;
    private final List<String> pngPaths = new ArrayList<String>();
    private final List<String> gifPaths = new ArrayList<String>();
    private final List<Drawable> drawables = new ArrayList<Drawable>();

    public Sticker(String folder) {
        this.folder = folder;
    }

    /**
     * Only the PNG drawable is kept for display; of the GIF only the path is kept, for sharing.
     */
    public void addFrame(String pngPath, String gifPath, Drawable png, Drawable gif) {
        pngPaths.add(pngPath);
        gifPaths.add(gifPath);
        drawables.add(png);
    }

    public int getFrameCount() {
        return drawables.size();
    }

    public Drawable getDrawable(int position) {
        return drawables.get(position);
    }

    public String getPngPath(int position) {
        return pngPaths.get(position);
    }

    public String getGifPath(int position) {
        return gifPaths.get(position);
    }
}
