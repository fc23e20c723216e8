/*
 * Turns Android bitmaps into GIF89a bytes on a buffered stream. start writes the signature. The
 * first addFrame also writes the logical screen and the loop extension. Every addFrame writes a
 * graphic control block, an image descriptor, a quantized local palette and LZW data, and finish
 * writes the trailer and closes. The count, key, box, hash and bit-buffer fields are shared by all
 * calls without locking, so one instance encodes one frame at a time.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main.creator.encoder;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes a looping animated GIF: start(stream), addFrame per picture with its delay in hundredths
 * of a second, then finish(), which closes the stream. Each frame gets its own 256-colour table,
 * made by median cut over the frame's colours at 5 bits per channel.
 */
public class GifEncoder {
    /**
     * 8191 exceeds the at most 3838 dictionary entries (codes 258 to 4095), so linear probing
     * always finds a free slot.
     */
    private static final int HASH_SIZE = 8191;

    /**
     * Pixel count per 15-bit colour key from colorKey, cleared for each frame.
     */
    private final int[] counts = new int[32768];
    /**
     * The first n entries are the distinct keys present; box splits reorder them so each box is a
     * contiguous run.
     */
    private final int[] keys = new int[32768];
    /**
     * Palette entry for each key, written for the keys present in the current frame.
     */
    private final byte[] colorIndex = new byte[32768];
    /**
     * Box b covers keys from boxStart[b] up to but not including boxEnd[b]; boxRange holds its
     * widest channel spread and boxChannel that channel, 0 blue, 1 green, 2 red.
     */
    private final int[] boxStart = new int[256];
    private final int[] boxEnd = new int[256];
    private final int[] boxRange = new int[256];
    private final int[] boxChannel = new int[256];
    /**
     * LZW dictionary: hashKeys holds prefix code shifted left 8 plus the next index, -1 when free,
     * and hashCodes holds the code given to that string.
     */
    private final int[] hashKeys = new int[HASH_SIZE];
    private final int[] hashCodes = new int[HASH_SIZE];
    /**
     * Pending data sub-block; GIF sub-blocks carry at most 255 bytes.
     */
    private final byte[] block = new byte[255];
    private int blockLength;
    /**
     * Codes are packed least significant bit first; bitCount counts the valid bits in bitBuffer.
     */
    private int bitBuffer;
    private int bitCount;
    private OutputStream out;
    private boolean firstFrame;

    public boolean start(OutputStream stream) {
        if (stream == null) {
            return false;
        }
        out = new BufferedOutputStream(stream);
        firstFrame = true;
        try {
            out.write("GIF89a".getBytes("US-ASCII"));
            return true;
        } catch (IOException e) {
            // With out null, addFrame and finish return false until start succeeds.
            out = null;
            return false;
        }
    }

    public boolean addFrame(Bitmap bitmap, int delay) {
        if (out == null || bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            if (firstFrame) {
                // Screen size from the first frame, no global table, then the NETSCAPE2.0 loop
                // extension with 0 = loop forever.
                writeShort(width);
                writeShort(height);
                // Packed field, background and aspect are 0, then an application extension header
                // with block size 11.
                out.write(new byte[]{0, 0, 0, 0x21, (byte) 0xFF, 11});
                out.write("NETSCAPE2.0".getBytes("US-ASCII"));
                // Sub-block of 3 bytes: id 1, loop count 0 little-endian, then the block
                // terminator.
                out.write(new byte[]{3, 1, 0, 0, 0});
                firstFrame = false;
            }
            // Graphic control: keep the frame (disposal 1), no transparency
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 4});
            writeShort(delay);
            // Transparent index and block terminator, then the image separator; every frame is
            // placed at 0,0.
            out.write(new byte[]{0, 0, 0x2C});
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            // Local table of 256 colours
            out.write(0x87);
            byte[] indices = new byte[pixels.length];
            out.write(quantize(pixels, indices));
            // Minimum code size 8, so compress uses 256 as clear and 257 as end.
            out.write(8);
            compress(indices);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            // Trailer byte; out is cleared in finally even on failure.
            out.write(0x3B);
            out.close();
            return true;
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            return false;
        } finally {
            out = null;
        }
    }

    private static int colorKey(int pixel) {
        // Keeps the top 5 bits of red, green and blue and drops alpha; 0xFF8040 gives 31<<10 |
        // 16<<5 | 8 = 32264.
        return (pixel >> 19 & 31) << 10 | (pixel >> 11 & 31) << 5 | (pixel >> 3 & 31);
    }

    /**
     * Fills indices with each pixel's palette entry and returns the 768-byte palette.
     */
    private byte[] quantize(int[] pixels, byte[] indices) {
        Arrays.fill(counts, 0);
        for (int pixel : pixels) {
            counts[colorKey(pixel)]++;
        }
        int n = 0;
        // An ascending scan, so n ends as the number of distinct colours.
        for (int key = 0; key < counts.length; key++) {
            if (counts[key] > 0) {
                keys[n++] = key;
            }
        }
        boxStart[0] = 0;
        boxEnd[0] = n;
        measure(0);
        int boxes = 1;
        // Splits the box with the widest spread until 256 boxes exist or every range is 0, which
        // means each box holds one key, or the frame has no pixels.
        while (boxes < 256) {
            int best = 0;
            for (int b = 1; b < boxes; b++) {
                if (boxRange[b] > boxRange[best]) {
                    best = b;
                }
            }
            if (boxRange[best] == 0) {
                break;
            }
            // Sort the box by its widest channel and cut it where half its pixels lie on each side
            int start = boxStart[best];
            int end = boxEnd[best];
            int shift = boxChannel[best] * 5;
            int total = 0;
            for (int i = start; i < end; i++) {
                // Puts the channel value above the 15-bit key so the sort orders by that channel
                // first; the mask below restores the key.
                keys[i] |= (keys[i] >> shift & 31) << 15;
            }
            Arrays.sort(keys, start, end);
            for (int i = start; i < end; i++) {
                keys[i] &= 0x7FFF;
                total += counts[keys[i]];
            }
            int cut = start;
            int below = 0;
            // Counts 5, 1, 4 give total 10: below takes 5, then stops since 6 > 5, so the cut
            // falls after the first key; at least one key always stays above.
            while (cut < end - 1 && below + counts[keys[cut]] <= total / 2) {
                below += counts[keys[cut++]];
            }
            // A heavy first key would leave cut at start; a range above 0 means at least two keys,
            // so both halves stay non-empty.
            cut = Math.max(cut, start + 1);
            boxEnd[best] = cut;
            boxStart[boxes] = cut;
            boxEnd[boxes] = end;
            measure(best);
            measure(boxes);
            boxes++;
        }
        byte[] palette = new byte[768];
        for (int b = 0; b < boxes; b++) {
            long red = 0;
            long green = 0;
            long blue = 0;
            long total = 0;
            // Each entry is the count-weighted mean of the expanded colours; entries past the last
            // box stay 0.
            for (int i = boxStart[b]; i < boxEnd[b]; i++) {
                int key = keys[i];
                int count = counts[key];
                red += expand(key >> 10) * count;
                green += expand(key >> 5) * count;
                blue += expand(key) * count;
                total += count;
                colorIndex[key] = (byte) b;
            }
            if (total > 0) {
                palette[b * 3] = (byte) (red / total);
                palette[b * 3 + 1] = (byte) (green / total);
                palette[b * 3 + 2] = (byte) (blue / total);
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            indices[i] = colorIndex[colorKey(pixels[i])];
        }
        return palette;
    }

    private static int expand(int value) {
        value &= 31;
        // Widens 5 bits to 8 by repeating the top bits, so 31 becomes 255 and 16 becomes 132.
        return value << 3 | value >> 2;
    }

    private void measure(int box) {
        boxRange[box] = 0;
        for (int channel = 0; channel < 3; channel++) {
            // An empty box leaves min above max, so its range stays 0; ties keep the lower
            // channel.
            int min = 31;
            int max = 0;
            for (int i = boxStart[box]; i < boxEnd[box]; i++) {
                int value = keys[i] >> (channel * 5) & 31;
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
            if (max - min > boxRange[box]) {
                boxRange[box] = max - min;
                boxChannel[box] = channel;
            }
        }
    }

    /**
     * LZW with 8-bit roots, written as data sub-blocks.
     */
    private void compress(byte[] indices) throws IOException {
        int clear = 256;
        int size = 9;
        // New strings start at code 258 with 9-bit codes.
        int next = clear + 2;
        Arrays.fill(hashKeys, -1);
        blockLength = 0;
        bitBuffer = 0;
        bitCount = 0;
        writeCode(clear, size);
        // An empty frame writes only the clear and end codes.
        int prefix = indices.length > 0 ? indices[0] & 0xff : -1;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xff;
            // Prefix codes stay below 4096, so key fits in 20 bits and never equals -1.
            int key = prefix << 8 | k;
            int h = key % HASH_SIZE;
            while (hashKeys[h] != -1 && hashKeys[h] != key) {
                h = (h + 1) % HASH_SIZE;
            }
            // The string plus k is already known, so it is extended without output.
            if (hashKeys[h] == key) {
                prefix = hashCodes[h];
                continue;
            }
            writeCode(prefix, size);
            // The reader widens its codes one entry behind the writer
            if (next == 1 << size && size < 12) {
                size++;
            }
            // Once code 4095 is given out, a 12-bit clear resets the dictionary and the reader
            // starts over at 9 bits.
            if (next < 4096) {
                hashKeys[h] = key;
                hashCodes[h] = next++;
            } else {
                writeCode(clear, size);
                Arrays.fill(hashKeys, -1);
                size = 9;
                next = clear + 2;
            }
            prefix = k;
        }
        // The width check mirrors the loop so the end code uses the width the reader expects.
        if (prefix >= 0) {
            writeCode(prefix, size);
            if (next == 1 << size && size < 12) {
                size++;
            }
        }
        writeCode(clear + 1, size);
        // Pads the final partial byte with zero bits.
        if (bitCount > 0) {
            writeByte(bitBuffer);
        }
        flushBlock();
        // Zero-length sub-block ends the image data.
        out.write(0);
    }

    private void writeCode(int code, int size) throws IOException {
        // Clear 256 at 9 bits emits byte 0x00 and leaves 1 in bitBuffer with bitCount 1.
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            writeByte(bitBuffer);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeByte(int value) throws IOException {
        block[blockLength++] = (byte) value;
        // A full 255-byte block is written out at once.
        if (blockLength == block.length) {
            flushBlock();
        }
    }

    private void flushBlock() throws IOException {
        if (blockLength > 0) {
            out.write(blockLength);
            out.write(block, 0, blockLength);
            blockLength = 0;
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        // Little-endian: 300 is written 0x2C, 0x01.
        out.write(value >> 8 & 0xff);
    }
}
