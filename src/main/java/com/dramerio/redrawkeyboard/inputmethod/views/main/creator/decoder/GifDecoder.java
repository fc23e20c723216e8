/*
 * Parses the whole GIF in read: the header, the global colour table and every block. For each
 * image it keeps a Frame with placement, colours, timing and the offset of its compressed data,
 * but decodes no pixels yet. advance moves framePointer and counts loops, while getNextFrame
 * decodes lazily, composing frames into the shared screen buffer from the last one drawn up to
 * framePointer and applying each earlier frame's disposal in between. Stepping forward costs one
 * frame's decode, while going back rebuilds from the first frame. Every decode reuses the LZW
 * tables held in fields.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main.creator.decoder;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a GIF from bytes and composes its frames one at a time, following each frame's disposal.
 * A player steps with advance() and takes the picture with getNextFrame().
 */
public class GifDecoder {
    private static final int MAX_CODES = 4096;

    private final List<Frame> frames = new ArrayList<Frame>();
    /**
     * LZW string table: each code above the roots is a prefix code plus one suffix byte. 4096
     * entries cover the 12-bit maximum code width.
     */
    private final short[] prefix = new short[MAX_CODES];
    private final byte[] suffix = new byte[MAX_CODES];
    /**
     * Holds one decoded string in reverse. It is one entry longer than the table because a string
     * can take the extra first byte in the code-not-yet-in-table case.
     */
    private final byte[] stack = new byte[MAX_CODES + 1];
    private byte[] data;
    private int pos;
    private int width;
    private int height;
    // -1: no loop extension, played once; 0: loops forever; n: repeated n times
    private int loopCount = -1;
    private int loopIndex;
    private int framePointer = -1;
    /**
     * Index of the frame last drawn into screen, or -1 when screen is blank.
     */
    private int renderedIndex = -1;
    private int[] screen;
    private int[] saved;

    public void read(byte[] bytes) throws IOException {
        // 13 bytes hold the signature, the version and the logical screen descriptor, the least a
        // GIF can contain.
        if (bytes == null || bytes.length < 13 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
            throw new IOException("Not a GIF");
        }
        data = bytes;
        // Skips the six-byte signature and version.
        pos = 6;
        try {
            width = readShort();
            height = readShort();
            int packed = readByte();
            // Skips the background colour index and the pixel aspect ratio, which are not used.
            pos += 2;
            // The low three bits give the table size as 2 << n: 0 gives 2 colours and 7 gives 256.
            int[] globalColors = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : null;
            // A graphic control extension fills this pending Frame, which the next image
            // descriptor takes over; an image with no extension before it keeps the defaults.
            Frame control = new Frame();
            int block;
            while (pos < data.length && (block = readByte()) != 0x3B) {
                if (block == 0x2C) {
                    Frame frame = control;
                    control = new Frame();
                    frame.x = readShort();
                    frame.y = readShort();
                    frame.width = readShort();
                    frame.height = readShort();
                    packed = readByte();
                    frame.interlaced = (packed & 0x40) != 0;
                    frame.colors = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : globalColors;
                    frame.codeSize = readByte();
                    frame.dataStart = pos;
                    // Only the data's offset is kept here; the sub-blocks are skipped and decoded
                    // later in draw.
                    skipBlocks();
                    if (frame.colors == null || frame.codeSize < 1 || frame.codeSize > 8) {
                        throw new IOException("Bad image block");
                    }
                    frames.add(frame);
                } else if (block == 0x21) {
                    int label = readByte();
                    if (label == 0xF9) {
                        // Skips the extension's block-size byte; skipBlocks then consumes the
                        // trailing terminator.
                        pos++;
                        packed = readByte();
                        control.dispose = (packed >> 2) & 7;
                        control.transparent = (packed & 1) != 0;
                        // The delay is stored in hundredths of a second and kept here in
                        // milliseconds.
                        control.delay = readShort() * 10;
                        control.transIndex = readByte();
                    } else if (label == 0xFF) {
                        int size = readByte();
                        boolean netscape = size == 11 && "NETSCAPE2.0".equals(new String(data, pos, 11, "US-ASCII"));
                        pos += size;
                        // The Netscape sub-block is length 3, id 1, then a little-endian 16-bit
                        // loop count. pos stays on the sub-block so that skipBlocks passes over
                        // it.
                        if (netscape && data[pos] == 3 && data[pos + 1] == 1) {
                            loopCount = (data[pos + 2] & 0xff) | (data[pos + 3] & 0xff) << 8;
                        }
                    }
                    skipBlocks();
                } else {
                    // An unknown block ends parsing and keeps the frames read so far.
                    break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A cut-off file keeps the frames read whole before the cut
        }
        if (frames.isEmpty()) {
            throw new IOException("No frames");
        }
        screen = new int[width * height];
    }

    public boolean advance() {
        if (frames.isEmpty()) {
            return false;
        }
        // Moving past the last frame counts one loop. With loopCount -1 the limit is 0, so the
        // first wrap stops; with n it stops after n repeats following the first play; with 0 it
        // never stops.
        if (framePointer == frames.size() - 1) {
            loopIndex++;
            if (loopCount != 0 && loopIndex > Math.max(loopCount, 0)) {
                return false;
            }
        }
        framePointer = (framePointer + 1) % frames.size();
        return true;
    }

    /**
     * A new bitmap each call, so the caller may recycle it.
     */
    public Bitmap getNextFrame() {
        if (framePointer < 0) {
            return null;
        }
        // Going back, including the wrap to frame 0, clears the screen and composes again from the
        // first frame, because each picture depends on every earlier frame.
        if (renderedIndex > framePointer) {
            Arrays.fill(screen, 0);
            renderedIndex = -1;
        }
        // Each frame's disposal applies just before the next frame is drawn.
        while (renderedIndex < framePointer) {
            if (renderedIndex >= 0) {
                dispose(frames.get(renderedIndex));
            }
            renderedIndex++;
            draw(frames.get(renderedIndex));
        }
        // Width and height come from the logical screen, not from any single frame.
        return Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Delay of the current frame in ms; a delay under 20 ms is played as 100 ms, as browsers do.
     */
    public int getNextDelay() {
        if (framePointer < 0) {
            return 0;
        }
        int delay = frames.get(framePointer).delay;
        // e.g. a stored 0 or 10 ms plays for 100 ms, while 20 ms stays 20.
        return delay < 20 ? 100 : delay;
    }

    public int getCurrentFrameIndex() {
        return framePointer;
    }

    /**
     * -1 returns to before the first frame, so getNextFrame yields null until advance is called.
     */
    public boolean setFrameIndex(int index) {
        if (index < -1 || index >= frames.size()) {
            return false;
        }
        framePointer = index;
        return true;
    }

    public int getFrameCount() {
        return frames.size();
    }

    private void dispose(Frame frame) {
        // Disposal 2 clears the frame's rectangle to transparent, clipped to the screen; disposal
        // 3 restores the screen saved before the frame was drawn.
        if (frame.dispose == 2) {
            for (int y = frame.y; y < Math.min(frame.y + frame.height, height); y++) {
                int start = y * width + Math.min(frame.x, width);
                Arrays.fill(screen, start, y * width + Math.min(frame.x + frame.width, width), 0);
            }
        } else if (frame.dispose == 3 && saved != null) {
            System.arraycopy(saved, 0, screen, 0, screen.length);
        }
    }

    private void draw(Frame frame) {
        if (frame.dispose == 3) {
            // Saved before drawing so that this frame's later disposal can put back what it
            // covered.
            saved = screen.clone();
        }
        byte[] pixels = new byte[frame.width * frame.height];
        // count can be below width times height when the data ends early; undecoded pixels keep
        // what the screen already held.
        int count = decodePixels(frame, pixels);
        for (int i = 0; i < count; i++) {
            int row = i / frame.width;
            int x = frame.x + i % frame.width;
            int y = frame.y + (frame.interlaced ? interlacedRow(row, frame.height) : row);
            int index = pixels[i] & 0xff;
            // Pixels past the screen edge and pixels with the transparent index are skipped,
            // leaving what lies below.
            if (x < width && y < height && !(frame.transparent && index == frame.transIndex)) {
                screen[y * width + x] = frame.colors[index];
            }
        }
    }

    // Interlaced rows come as every 8th from 0, every 8th from 4, every 4th from 2, every 2nd from 1
    private static int interlacedRow(int n, int height) {
        // Row counts of the four passes; e.g. height 10 gives 2, 1, 2 and 5, so n 3 passes the
        // first pass's 2 rows and the second's 1 and maps to row 2.
        int pass1 = (height + 7) / 8;
        int pass2 = (height + 3) / 8;
        int pass3 = (height + 1) / 4;
        if (n < pass1) {
            return n * 8;
        }
        n -= pass1;
        if (n < pass2) {
            return n * 8 + 4;
        }
        n -= pass2;
        if (n < pass3) {
            return n * 4 + 2;
        }
        return (n - pass3) * 2 + 1;
    }

    /**
     * Decodes the frame's LZW data into colour indices; returns how many pixels it held.
     */
    private int decodePixels(Frame frame, byte[] out) {
        // Codes below clear are the single-colour roots; clear resets the table and clear + 1 ends
        // the data.
        int clear = 1 << frame.codeSize;
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int size = frame.codeSize + 1;
        int mask = (1 << size) - 1;
        int available = clear + 2;
        int old = -1;
        int first = 0;
        int bits = 0;
        int datum = 0;
        int n = 0;
        int p = frame.dataStart;
        int blockEnd = p;
        while (n < out.length) {
            // Codes are packed least-significant bit first across sub-blocks. A length byte is
            // read each time the current sub-block is used up, and a zero length ends the data.
            while (bits < size) {
                if (p == blockEnd) {
                    int length = data[p++] & 0xff;
                    if (length == 0) {
                        return n;
                    }
                    blockEnd = p + length;
                }
                datum |= (data[p++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & mask;
            datum >>>= size;
            bits -= size;
            if (code == clear) {
                size = frame.codeSize + 1;
                mask = (1 << size) - 1;
                available = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) {
                break;
            }
            // The first code after a clear is a root and is output directly; a larger code is
            // treated as corrupt and stops decoding.
            if (old == -1) {
                if (code > clear) {
                    break;
                }
                out[n++] = suffix[code];
                old = first = code;
                continue;
            }
            int inCode = code;
            int top = 0;
            // A code equal to the next free slot stands for the previous string plus that string's
            // first byte, so the byte is pushed and decoding goes on from the previous code; a
            // code beyond the slot stops decoding.
            if (code >= available) {
                if (code > available) {
                    break;
                }
                stack[top++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            while (top > 0 && n < out.length) {
                out[n++] = stack[--top];
            }
            // The new entry is the previous string plus the first byte of this one. When the next
            // free code reaches a power of two the code width grows; e.g. code size 2 starts at 3
            // bits with mask 7 and moves to 4 bits with mask 15 once available reaches 8.
            if (available < MAX_CODES) {
                prefix[available] = (short) old;
                suffix[available] = (byte) first;
                available++;
                if ((available & mask) == 0 && available < MAX_CODES) {
                    size++;
                    mask += available;
                }
            }
            old = inCode;
        }
        return n;
    }

    private int[] readColors(int count) {
        // The table always has 256 entries, so any 8-bit index from the pixel data stays in bounds
        // even when the file lists fewer colours.
        int[] colors = new int[256];
        for (int i = 0; i < count; i++) {
            colors[i] = 0xFF000000 | readByte() << 16 | readByte() << 8 | readByte();
        }
        return colors;
    }

    private void skipBlocks() {
        int size;
        // Follows length-prefixed sub-blocks up to the zero-length terminator and leaves pos just
        // past it.
        while ((size = readByte()) > 0) {
            pos += size;
        }
    }

    private int readByte() {
        return data[pos++] & 0xff;
    }

    private int readShort() {
        return readByte() | readByte() << 8;
    }

    private static class Frame {
        int x;
        int y;
        int width;
        int height;
        boolean interlaced;
        boolean transparent;
        int transIndex;
        int dispose;
        int delay;
        int[] colors;
        int codeSize;
        int dataStart;
    }
}
