/**
 * Stand-in for the crop screen of the private uCrop fork the app used (library not served). It shows no
 * UI: it reads the source image from its path (upright by its EXIF orientation), cuts the largest centred
 * part with the requested aspect ratio (the whole image if none), scales it down to fit the maximum result
 * size, writes it as a JPEG to the output Uri and finishes with RESULT_OK and that Uri, or with
 * UCrop.RESULT_ERROR and the error.
 */
package com.yalantis.ucropisland;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap cropped = crop(request);
            try (OutputStream stream = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap crop(Intent request) throws IOException {
        String path = request.getStringExtra(UCrop.EXTRA_INPUT_PATH);
        float ratioX = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        int maxX = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);

        // Decode at the smallest power-of-two reduction whose shorter side still covers the maximum size.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, decodeOptions);
        int shorter = Math.min(decodeOptions.outWidth, decodeOptions.outHeight);
        int needed = Math.max(maxX, maxY);
        decodeOptions.inSampleSize = 1;
        while (needed > 0 && shorter / (decodeOptions.inSampleSize * 2) >= needed) {
            decodeOptions.inSampleSize *= 2;
        }
        decodeOptions.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, decodeOptions);
        if (source == null) {
            throw new IOException("cannot decode " + path);
        }

        Matrix matrix = new Matrix();
        int degrees = exifRotation(path);
        matrix.postRotate(degrees);
        boolean sideways = degrees == 90 || degrees == 270;
        int width = sideways ? source.getHeight() : source.getWidth();
        int height = sideways ? source.getWidth() : source.getHeight();

        // The crop window, in upright coordinates.
        int cropWidth = width;
        int cropHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                cropWidth = Math.round(height * ratioX / ratioY);
            } else {
                cropHeight = Math.round(width * ratioY / ratioX);
            }
        }
        float scale = 1f;
        if (maxX > 0 && maxY > 0) {
            scale = Math.min(1f, Math.min((float) maxX / cropWidth, (float) maxY / cropHeight));
        }
        matrix.postScale(scale, scale);

        Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // Rounding may leave the scaled image a pixel off the scaled window, hence the min.
        int w = Math.min(Math.round(cropWidth * scale), upright.getWidth());
        int h = Math.min(Math.round(cropHeight * scale), upright.getHeight());
        return Bitmap.createBitmap(upright, (upright.getWidth() - w) / 2, (upright.getHeight() - h) / 2, w, h);
    }

    private static int exifRotation(String path) throws IOException {
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
