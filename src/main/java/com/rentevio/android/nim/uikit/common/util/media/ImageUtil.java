/*
 * Works out display sizes for chat pictures. Every int and float overload of
 * getThumbnailDisplaySize passes its values on to the four-float version, which returns an
 * ImageSize with whole-pixel edges. The other helpers answer a gif test and a square fallback
 * size.
 */
package com.rentevio.android.nim.uikit.common.util.media;

/** Sizes for showing pictures in chat bubbles. */
public final class ImageUtil {

    public static class ImageSize {
        public final int width;
        public final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private ImageUtil() {
    }

    /** True for the gif file extension, in any letter case. */
    public static boolean isGif(String extension) {
        return "gif".equalsIgnoreCase(extension);
    }

    /** The size of a picture whose size is unknown: a square with the minimum edge. */
    public static ImageSize getDefaultImageSize(int minEdge) {
        return new ImageSize(minEdge, minEdge);
    }

    /**
     * With no minimum edge, the scale stays at 1 or below, so a picture is only ever shrunk to fit
     * maxEdge and never enlarged.
     */
    public static ImageSize getThumbnailDisplaySize(int srcWidth, int srcHeight, int maxEdge) {
        return getThumbnailDisplaySize((float) srcWidth, (float) srcHeight, (float) maxEdge, 0f);
    }

    public static ImageSize getThumbnailDisplaySize(int srcWidth, int srcHeight, int maxEdge, int minEdge) {
        return getThumbnailDisplaySize((float) srcWidth, (float) srcHeight, (float) maxEdge, (float) minEdge);
    }

    public static ImageSize getThumbnailDisplaySize(float srcWidth, float srcHeight, float maxEdge) {
        return getThumbnailDisplaySize(srcWidth, srcHeight, maxEdge, 0f);
    }

    /**
     * The source size scaled, keeping its shape, so the longer edge is at most maxEdge and the
     * shorter at least minEdge; a very long picture is cut to maxEdge on the long side. An
     * unknown size gives a square with the larger of minEdge and half of maxEdge.
     */
    public static ImageSize getThumbnailDisplaySize(float srcWidth, float srcHeight, float maxEdge, float minEdge) {
        // A zero or negative side means the size is unknown. For example, maxEdge 400 and minEdge
        // 120 give a 200 by 200 square.
        if (srcWidth <= 0 || srcHeight <= 0) {
            int edge = (int) Math.max(minEdge, maxEdge / 2);
            return new ImageSize(edge, edge);
        }
        // Capping the scale at 1 keeps small pictures at their own size unless minEdge forces them
        // larger.
        float scale = Math.min(1f, maxEdge / Math.max(srcWidth, srcHeight));
        // Example: a 2000 by 500 picture with maxEdge 400 and minEdge 150 starts at scale 0.2.
        // That makes the short side 100, so the scale becomes 0.3. The width of 600 is then
        // clamped to 400 and the height is 150.
        if (Math.min(srcWidth, srcHeight) * scale < minEdge) {
            scale = minEdge / Math.min(srcWidth, srcHeight);
        }
        int width = Math.round(Math.min(srcWidth * scale, maxEdge));
        int height = Math.round(Math.min(srcHeight * scale, maxEdge));
        return new ImageSize(width, height);
    }
}
