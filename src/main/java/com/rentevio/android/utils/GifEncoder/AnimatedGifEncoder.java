/*
 * Turns a series of bitmaps or ARGB arrays into one GIF89a byte stream. start binds the stream;
 * the first addFrame fixes the screen size and writes the header, which carries the loop block
 * only when setRepeat got 0 or more. Each frame then passes through palette, indexed,
 * writeGraphicControl, writeImage and writeLzw, and finish writes the trailer. The stream, size
 * and firstFrame flag are shared by all calls, so setRepeat must come before the first frame,
 * while setDelay counts for every frame added after it. Nothing here is synchronized.
 */
package com.rentevio.android.utils.GifEncoder;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an animated GIF (GIF89a) frame by frame: start(stream), setRepeat and setDelay, one
 * addFrame per picture, then finish(). Every frame has its own 256-colour table, made of the
 * colours used most in it (at 5 bits per channel); each pixel takes the nearest of them. The
 * picture is as large as the first frame; later frames of another size are scaled to it.
 * Transparency is not kept.
 */
public class AnimatedGifEncoder {

    /**
     * The most codes one LZW table may hold (12 bits); writeLzw starts a new table when next
     * reaches it.
     */
    private static final int MAX_CODES = 4096;

    /**
     * Set by start and cleared by finish; while null, addFrame and finish return false.
     */
    private OutputStream out;
    private int width;
    private int height;
    /**
     * Read only when the header is written: at the first frame, or at finish when there were no
     * frames.
     */
    private int repeat = -1;
    /**
     * Written into every graphic control block, so a change applies from the next frame on.
     */
    private int delayCentiseconds;
    /**
     * True until the header is out; start sets it again, so after finish a new GIF can be written
     * to another stream.
     */
    private boolean firstFrame = true;

    /** Starts the GIF on the stream; false when there is no stream. */
    public boolean start(OutputStream stream) {
        if (stream == null) return false;
        out = stream;
        firstFrame = true;
        return true;
    }

    /** How often the animation plays again: 0 for ever, -1 (the default) once only. */
    public void setRepeat(int times) {
        repeat = times;
    }

    /** How long each frame added from now on stays, in milliseconds (kept in 1/100 s). */
    public void setDelay(int milliseconds) {
        // Rounded to the nearest hundredth: 125 ms gives 12.5, then 13; anything under 5 ms gives
        // 0.
        delayCentiseconds = Math.round(milliseconds / 10f);
    }

    /**
     * Adds the picture as the next frame; recycle frees the bitmap afterwards. False when the GIF
     * was not started, the picture is missing or writing failed.
     */
    public boolean addFrame(Bitmap frame, boolean recycle) {
        if (out == null || frame == null) return false;
        Bitmap picture = frame;
        // The first frame sets width and height, so only later frames are compared; the scaled
        // copy keeps every frame the size of the screen.
        if (!firstFrame && (frame.getWidth() != width || frame.getHeight() != height)) {
            picture = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        // getPixels fills the array row by row with the width as stride, the layout the int[]
        // addFrame expects.
        int[] argb = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(argb, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        boolean written = addFrame(argb, picture.getWidth(), picture.getHeight());
        // The scaled copy is made here and never handed out, so it is always freed; the caller's
        // bitmap is freed only when asked.
        if (picture != frame) picture.recycle();
        if (recycle) frame.recycle();
        return written;
    }

    /** Adds a frame given as ARGB pixels, row by row. */
    boolean addFrame(int[] argb, int frameWidth, int frameHeight) {
        try {
            if (firstFrame) {
                width = frameWidth;
                height = frameHeight;
                // The header needs the screen size, which is known only now.
                writeHeader();
                firstFrame = false;
            }
            int[] palette = palette(argb);
            byte[] indexed = indexed(argb, palette);
            // The format fixes this order: graphic control extension, then image descriptor, local
            // colour table and pixel data.
            writeGraphicControl();
            writeImage(palette, indexed);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Ends the GIF and flushes the stream, which stays open. */
    public boolean finish() {
        if (out == null) return false;
        try {
            if (firstFrame) {
                // A GIF needs a screen even without frames.
                writeHeader();
            }
            // The trailer byte that closes the GIF.
            out.write(0x3B);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Cleared even on failure, so every later addFrame or finish returns false until start
            // is called again.
            out = null;
        }
    }

    /**
     * Logical screen descriptor: signature and size, then packed flags, background index and
     * aspect ratio, all zero.
     */
    private void writeHeader() throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        // No global colour table: each frame brings its own.
        out.write(0);
        out.write(0);
        out.write(0);
        // The NETSCAPE2.0 application block holds the loop count; without it, viewers play the
        // animation once.
        if (repeat >= 0) {
            out.write(0x21);
            out.write(0xFF);
            out.write(11);
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(3);
            // Sub-block id 1 marks the loop count, which writeShort puts little-endian.
            out.write(1);
            writeShort(repeat);
            out.write(0);
        }
    }

    /**
     * Graphic control extension: introducer, label and block size 4, then packed flags, delay,
     * transparent index and block terminator.
     */
    private void writeGraphicControl() throws IOException {
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        // Disposal 1: the frame stays under the next one; no transparent colour.
        out.write(1 << 2);
        writeShort(delayCentiseconds);
        out.write(0);
        out.write(0);
    }

    /**
     * An image descriptor that covers the whole screen from offset 0,0.
     */
    private void writeImage(int[] palette, byte[] indexed) throws IOException {
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // A local colour table of 2^(7+1) = 256 entries follows.
        out.write(0x80 | 7);
        // Always 256 entries of 3 bytes each, the size the packed byte announces.
        for (int color : palette) {
            out.write((color >> 16) & 0xFF);
            out.write((color >> 8) & 0xFF);
            out.write(color & 0xFF);
        }
        writeLzw(indexed);
    }

    /** The 256 colours used most (unused entries black), as 0xRRGGBB. */
    private static int[] palette(int[] argb) {
        // One counter per 5-bit colour bin, 2^15 = 32768 in all; alpha plays no part.
        int[] counts = new int[1 << 15];
        for (int c : argb) counts[bin(c)]++;
        Integer[] bins = new Integer[counts.length];
        for (int i = 0; i < bins.length; i++) bins[i] = i;
        // Bins are sorted by count, largest first; object sorting is stable, so bins with equal
        // counts keep their order.
        Arrays.sort(bins, (a, b) -> Integer.compare(counts[b], counts[a]));
        int[] palette = new int[256];
        // Stops at the first empty bin, so a frame with fewer than 256 colours leaves the rest of
        // the entries 0, which is black.
        for (int i = 0; i < 256 && counts[bins[i]] > 0; i++) {
            int b = bins[i];
            // The middle of the bin: 5 bits widened back to 8.
            palette[i] = (((b >> 10) << 3 | 4) << 16) | (((b >> 5 & 0x1F) << 3 | 4) << 8) | ((b & 0x1F) << 3 | 4);
        }
        return palette;
    }

    /**
     * Maps each pixel to a palette index but computes the nearest entry only once per bin; every
     * later pixel in that bin reuses it, even if its own nearest entry would differ.
     */
    private static byte[] indexed(int[] argb, int[] palette) {
        int[] nearest = new int[1 << 15];
        // -1 marks a bin not yet looked up; real indexes run from 0 to 255.
        Arrays.fill(nearest, -1);
        byte[] indexed = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int b = bin(argb[i]);
            if (nearest[b] < 0) nearest[b] = nearestIndex(argb[i], palette);
            // Indexes above 127 become negative bytes; writeLzw masks them back with & 0xFF.
            indexed[i] = (byte) nearest[b];
        }
        return indexed;
    }

    /**
     * Searches all 256 entries, unused black ones included, by squared RGB distance; only a
     * strictly smaller distance replaces best, so on a tie the lowest index wins.
     */
    private static int nearestIndex(int color, int[] palette) {
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        int best = 0, bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = r - ((palette[i] >> 16) & 0xFF), dg = g - ((palette[i] >> 8) & 0xFF), db = b - (palette[i] & 0xFF);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * Keeps the top 5 bits of red, green and blue as rrrrrgggggbbbbb: 0xFF336699 gives 6<<10 |
     * 12<<5 | 19 = 6547.
     */
    private static int bin(int color) {
        return ((color >> 19) & 0x1F) << 10 | ((color >> 11) & 0x1F) << 5 | ((color >> 3) & 0x1F);
    }

    /**
     * The pixels LZW-compressed for 8-bit colour indexes: codes start 9 bits wide and grow to 12;
     * when all 4096 codes are taken, a clear code starts a new table.
     */
    private void writeLzw(byte[] pixels) throws IOException {
        // With 8-bit indexes, 256 and 257 are the clear and end codes, and new entries start at
        // 258.
        final int clear = 256;
        final int end = 257;
        // The LZW minimum code size byte.
        out.write(8);
        LzwWriter writer = new LzwWriter();
        // The key is the prefix code shifted left by 8, joined with the next index; codes stay
        // below 4096, so the key fits in an int.
        Map<Integer, Integer> table = new HashMap<>();
        int next = end + 1;
        // A leading clear code tells the reader to start from a fresh table.
        writer.write(clear, next);
        // An empty frame still writes one code, for index 0.
        int prefix = pixels.length > 0 ? pixels[0] & 0xFF : 0;
        for (int i = 1; i < pixels.length; i++) {
            int k = pixels[i] & 0xFF;
            // If prefix plus k is already known, the string grows; otherwise the prefix is written
            // and the new string gets the next code.
            Integer code = table.get(prefix << 8 | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            writer.write(prefix, next);
            // next never passes 4096: once it gets there, the clear code goes out instead of a new
            // entry, and the table starts over at 258.
            if (next < MAX_CODES) {
                table.put(prefix << 8 | k, next++);
            } else {
                writer.writeClear(clear);
                table.clear();
                next = end + 1;
            }
            // The new string starts with the pixel that did not match.
            prefix = k;
        }
        // The last pending string, then the end code, then any leftover bits and the block
        // terminator 0.
        writer.write(prefix, next);
        writer.write(end, next);
        writer.flush();
        out.write(0);
    }

    /** Packs codes least significant bit first into sub-blocks of at most 255 bytes. */
    private class LzwWriter {
        /**
         * Codes start one bit wider than the 8-bit minimum code size.
         */
        private int codeSize = 9;
        /**
         * Bits not yet written, lowest first; bitCount of them are valid, and there are fewer than
         * 8 between calls.
         */
        private int bits;
        private int bitCount;
        private final byte[] block = new byte[255];
        private int blockLength;

        /**
         * Writes the code at the current width; the width grows once the next free code
         * (not yet given out) no longer fits, as the reader's table will have grown by then.
         */
        void write(int code, int nextFree) throws IOException {
            put(code);
            // While nextFree is at most 511, codes are 9 bits; the code written when nextFree is
            // 512 still goes out at 9 bits, and later ones at 10. The width never passes 12.
            if (nextFree > (1 << codeSize) - 1 && codeSize < 12) codeSize++;
        }

        void writeClear(int clear) throws IOException {
            put(clear);
            // The reader resets its width after a clear code, so the writer does too.
            codeSize = 9;
        }

        private void put(int code) throws IOException {
            // A code of at most 12 bits over at most 7 pending ones needs only 19 bits of the int.
            bits |= code << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                addByte(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        /**
         * A full 255-byte block is written at once, its length byte first.
         */
        private void addByte(int b) throws IOException {
            block[blockLength++] = (byte) b;
            if (blockLength == block.length) flushBlock();
        }

        void flush() throws IOException {
            // The last partial byte is padded with zero bits.
            if (bitCount > 0) {
                addByte(bits & 0xFF);
                bits = 0;
                bitCount = 0;
            }
            flushBlock();
        }

        private void flushBlock() throws IOException {
            // An empty block is skipped, since a length byte of 0 would end the data.
            if (blockLength == 0) return;
            out.write(blockLength);
            out.write(block, 0, blockLength);
            blockLength = 0;
        }
    }

    /**
     * GIF numbers are 16-bit little-endian: 300 is written as 0x2C, then 0x01.
     */
    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
