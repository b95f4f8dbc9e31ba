/*
 * Reads a whole GIF file into memory, lets Glide's StandardGifDecoder parse it, and hands out
 * composed frames by index. decode checks the file, and getFrame moves the decoder's frame pointer
 * to the wanted frame and renders it. FreshBitmaps supplies new storage, so each returned bitmap
 * belongs to the caller. The decoder's position is shared state, which is why getFrame is
 * synchronized.
 */
package com.rentevio.android.utils.GifEncoder;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The frames of a GIF file, decoded with Glide's GIF decoder. Frames are best read in order
 * (getFrame(0), getFrame(1), ...): each frame is drawn over the ones before it, so reading an
 * earlier frame again starts over from the first.
 */
public class GifDecoder {

    private final StandardGifDecoder decoder;

    private GifDecoder(StandardGifDecoder decoder) {
        this.decoder = decoder;
    }

    /** Reads the GIF at the path; throws when it can't be read or is no GIF. */
    public static GifDecoder decode(String path) throws IOException {
        // The buffer is sized from File.length; a missing file gives 0 here and then fails in
        // FileInputStream with an IOException.
        byte[] data = new byte[(int) new File(path).length()];
        try (InputStream in = new FileInputStream(path)) {
            int read = 0;
            // read may return fewer bytes than asked, so the loop runs until the buffer is full or
            // the stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new FreshBitmaps());
        // A file that parses but has no frames is refused too, so later calls can count on at
        // least one frame.
        if (decoder.read(data) != com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("Not a readable GIF: " + path);
        }
        return new GifDecoder(decoder);
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    /** How long the frame is shown, in milliseconds. */
    public int getDelay(int index) {
        return decoder.getDelay(index);
    }

    /** The whole picture as it looks while the frame is shown; a new bitmap each time. */
    public synchronized Bitmap getFrame(int index) {
        // An index out of range gives null instead of throwing.
        if (index < 0 || index >= getFrameCount()) return null;
        // Asking for the current frame or an earlier one starts over. At frame 3, getFrame(1)
        // resets and advances from the start to 1, while getFrame(4) advances once.
        if (decoder.getCurrentFrameIndex() >= index) decoder.resetFrameIndex();
        while (decoder.getCurrentFrameIndex() < index) decoder.advance();
        return decoder.getNextFrame();
    }

    /** Hands the decoder new bitmaps and arrays and keeps none, so returned frames stay valid. */
    private static class FreshBitmaps implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
        /**
         * release does nothing, so the decoder never reuses a bitmap it has already returned.
         */
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
