/*
 * Finds the pixel size of an image file by asking BitmapFactory for bounds only, so no bitmap
 * memory is allocated. decodeBound answers a width-height pair, or null.
 */
package com.rentevio.android.nim.uikit.common.util.media;

import android.graphics.BitmapFactory;

import java.io.File;

/** Reads facts about image files without loading their pixels. */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /** The image's {width, height}, or null if the file is no readable image. */
    public static int[] decodeBound(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // BitmapFactory leaves outWidth and outHeight at -1 when the file is missing or cannot be
        // decoded, so this check covers both cases.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }
}
