package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Stand-in for Umeng share's image media (library not served): holds the image the app gives it
 * (a URL, a bitmap, a file or encoded bytes), its compress style and an optional thumbnail.
 */
public class UMImage {

    public enum CompressStyle { SCALE, QUALITY }

    public CompressStyle compressStyle = CompressStyle.SCALE;

    private final Object source;
    private UMImage thumb;

    public UMImage(Context context, String url) {
        this.source = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.source = bitmap;
    }

    public UMImage(Context context, File file) {
        this.source = file;
    }

    public UMImage(Context context, byte[] bytes) {
        this.source = bytes;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
