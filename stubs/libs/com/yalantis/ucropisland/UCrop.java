/**
 * Stand-in for UCrop of the private uCrop fork the app used (library not served): start() opens
 * UCropActivity, which crops the image without any UI (see there) and answers RESULT_OK with the output
 * Uri, or RESULT_ERROR with the error.
 */
package com.yalantis.ucropisland;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_PATH = "com.yalantis.ucropisland.InputPath";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucropisland.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucropisland.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucropisland.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucropisland.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucropisland.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucropisland.MaxSizeY";

    private final String sourcePath;
    private final Uri destination;
    private Options options = new Options();

    private UCrop(String sourcePath, Uri destination) {
        this.sourcePath = sourcePath;
        this.destination = destination;
    }

    /** The fork reads the image from sourcePath; the source Uri is not needed. */
    public static UCrop of(String sourcePath, Uri source, Uri destination) {
        return new UCrop(sourcePath, destination);
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UCropActivity.class)
                .putExtra(EXTRA_INPUT_PATH, sourcePath)
                .putExtra(EXTRA_OUTPUT_URI, destination)
                .putExtra(EXTRA_ASPECT_RATIO_X, options.aspectRatioX)
                .putExtra(EXTRA_ASPECT_RATIO_Y, options.aspectRatioY)
                .putExtra(EXTRA_MAX_SIZE_X, options.maxSizeX)
                .putExtra(EXTRA_MAX_SIZE_Y, options.maxSizeY);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * Crop settings. The aspect ratio and maximum size are applied; there is no crop screen here, so the
     * gesture, free-style and controls settings are accepted and have no effect.
     */
    public static class Options {
        float aspectRatioX;
        float aspectRatioY;
        int maxSizeX;
        int maxSizeY;

        public void withAspectRatio(float x, float y) {
            aspectRatioX = x;
            aspectRatioY = y;
        }

        public void withMaxResultSize(int width, int height) {
            maxSizeX = width;
            maxSizeY = height;
        }

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
        }

        public void setHideControls(boolean hide) {
        }
    }
}
