/*
 * Builds a NinePatchDrawable from a plain bitmap by writing the binary nine-patch chunk in code.
 * Callers add stretch bands with addXStretch and addYStretch, each appending a start and end
 * offset centered on that axis. buildDrawable then serializes the bands into the chunk and wraps
 * the bitmap with it.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.drawing;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class NinePatchBuilder
{
    private ArrayList<Integer> xStretches;
    private ArrayList<Integer> yStretches;

    int width;
    int height;
    Bitmap bitmap;
    Resources resources;

    public NinePatchBuilder(Resources resources, Bitmap bitmap)
    {
        this.xStretches = new ArrayList<>();
        this.yStretches = new ArrayList<>();
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.bitmap = bitmap;
        this.resources = resources;
    }

    /**
     * Appends a band of the given width centered in the bitmap, rounded down; a 100-pixel bitmap
     * with width 2 adds 49 and 51, and each further call adds another pair.
     */
    public NinePatchBuilder addXStretch(int width)
    {
        int mid = (this.width - width) / 2;
        xStretches.add(mid);
        xStretches.add(mid + width);
        return this;
    }

    public NinePatchBuilder addYStretch(int height)
    {
        int mid = (this.height - height) / 2;
        yStretches.add(mid);
        yStretches.add(mid + height);
        return this;
    }

    public byte[] serialize() {
        // With no bands added, the whole axis becomes one band from 0 to its size; the defaults
        // stay in the list, so a later call does not add them again.
        if(xStretches.size() == 0){
            xStretches.add(0);
            xStretches.add(this.width);
        }
        if(yStretches.size() == 0){
            yStretches.add(0);
            yStretches.add(this.height);
        }
        // Sized for exactly what follows: 8 ints for the 4 header bytes and 7 zero ints, one int
        // per offset, and 9 color ints; one X pair and one Y pair give 4 × (8 + 2 + 2 + 9) = 84
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(4 * (8 + xStretches.size() + yStretches.size() + 9)).order(ByteOrder.nativeOrder());
        buffer.put((byte)0x01);
        buffer.put((byte)xStretches.size());
        buffer.put((byte)yStretches.size());
        buffer.put((byte)9);

        // zeroed header fields
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);

        for(int stretch : xStretches)
            buffer.putInt(stretch);

        for(int stretch : yStretches)
            buffer.putInt(stretch);

        // one color entry per region
        for(int i = 0; i < 9; i++)
        {
            buffer.putInt(1);
        }
        return buffer.array();
    }

    public NinePatch buildNinePatch() {
        byte[] chunks = serialize();
        return bitmap != null? new NinePatch(bitmap, chunks, null) : null;
    }

    public NinePatchDrawable buildDrawable()
    {
        NinePatch ninePatch = buildNinePatch();
        return ninePatch != null? new NinePatchDrawable(resources, ninePatch) : null;
    }
}
