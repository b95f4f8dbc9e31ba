/*
 * Converts between hue angles, Android ARGB ints and the app's 0xRRGGBB longs. HSV work goes
 * through android.graphics.Color. Besides the colour picker, handHsv and the channel getters are
 * used by BitmapUtils.handlerColor to average a picture's palette and keep the result fit for a
 * background behind white text.
 */
package com.rentevio.android.utils;

import android.graphics.Color;

import java.util.Locale;

/**
 * Colour helpers for the colour picker of a new feed. The picker is a hue ring laid out on a
 * seek bar: progress 0..360 is the hue angle in degrees. The app stores colours as 0xRRGGBB
 * numbers without alpha (see ColorUtils.longToColorString), here called pattern colours.
 */
public class ColorUtilsJava {

    /** The hue ring's stops, red through yellow, green, cyan, blue and magenta back to red. */
    private static final int[] HUE_STOPS = {
            0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000
    };

    /** The colours of the hue ring, evenly spaced, for a gradient along the seek bar. */
    public static int[] getColor() {
        // A copy, so callers cannot change the stops the ring is built from.
        return HUE_STOPS.clone();
    }

    /** The fully saturated, fully bright colour at the angle (degrees) of the hue ring. */
    public static int calculateColor(int angle) {
        // Any whole number is brought into 0..359 before HSV conversion; e.g. -30 gives (-30 +
        // 360) % 360 = 330, and 720 gives 0.
        float hue = ((angle % 360) + 360) % 360;
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }

    /** The hue angle of the colour, 0 (inclusive) to 360 (exclusive). */
    public static float colorToAngle(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Greys have no hue and give 0.
        return hsv[0];
    }

    /** The colour as the app stores it: 0xRRGGBB, alpha dropped. */
    public static long getPatternColor(int color) {
        // The int is widened to long with its sign copied into the high bits; the mask keeps only
        // the low 24, e.g. 0xFF112233 gives 0x112233.
        return color & 0xFFFFFFL;
    }

    /**
     * The colour moved into the range the app uses behind white text: the hue is kept, the
     * saturation is at most 0.7 and the brightness between 0.3 and 0.6.
     */
    public static int handHsv(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.min(hsv[1], 0.7f);
        // Example: white (saturation 0, brightness 1) becomes a grey of brightness 0.6, and black
        // becomes a grey of brightness 0.3.
        hsv[2] = Math.max(0.3f, Math.min(hsv[2], 0.6f));
        return Color.HSVToColor(hsv);
    }

    public static int getR(int color) {
        // Alpha is ignored by all three getters, so they work on ARGB ints and on 0xRRGGBB values
        // alike.
        return (color >> 16) & 0xFF;
    }

    public static int getG(int color) {
        return (color >> 8) & 0xFF;
    }

    public static int getB(int color) {
        return color & 0xFF;
    }

    /** A channel value 0..255 as two upper-case hex digits, e.g. 10 gives "0A". */
    public static String intToHex(int value) {
        // Values outside 0..255 keep only their low byte, e.g. 256 gives "00".
        return String.format(Locale.US, "%02X", value & 0xFF);
    }
}
