/**
 * Stand-in for Tiny's image compressor (library not served): compressSync() decodes the image (halving its
 * size until the longer side is at most 1920 px unless isKeepSampling is set), turns it upright by its EXIF
 * orientation and writes it as a JPEG of the given quality to a new file in the temp folder (the app's
 * cache dir on Android). outfile is that file's path, or null if the image could not be read or written.
 */
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Tiny {
    private static final int MAX_SIDE = 1920;
    private static final Tiny INSTANCE = new Tiny();

    private Tiny() {
    }

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public FileSource source(String path) {
        return new FileSource(path);
    }

    public static class FileCompressOptions {
        /** JPEG quality, 0 to 100. */
        public int quality = 76;
        /** Keep the original pixel size and only re-encode. */
        public boolean isKeepSampling;
    }

    public static class FileResult {
        public String outfile;
    }

    public static final class FileSource {
        private final String path;

        FileSource(String path) {
            this.path = path;
        }

        public FileCompressor asFile() {
            return new FileCompressor(path);
        }
    }

    public static final class FileCompressor {
        private final String path;
        private FileCompressOptions options = new FileCompressOptions();

        FileCompressor(String path) {
            this.path = path;
        }

        public FileCompressor withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        public FileResult compressSync() {
            FileResult result = new FileResult();
            Bitmap bitmap = decode();
            if (bitmap == null) {
                return result;
            }
            try {
                File out = File.createTempFile("tiny_", ".jpg");
                try (OutputStream stream = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, stream);
                }
                result.outfile = out.getAbsolutePath();
            } catch (IOException e) {
                // outfile stays null: the image could not be written.
            } finally {
                bitmap.recycle();
            }
            return result;
        }

        private Bitmap decode() {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            if (!options.isKeepSampling) {
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, decodeOptions);
                int longer = Math.max(decodeOptions.outWidth, decodeOptions.outHeight);
                decodeOptions.inSampleSize = 1;
                while (longer / decodeOptions.inSampleSize > MAX_SIDE) {
                    decodeOptions.inSampleSize *= 2;
                }
                decodeOptions.inJustDecodeBounds = false;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions);
            if (bitmap == null) {
                return null;
            }
            int degrees = exifRotation();
            if (degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (upright != bitmap) {
                bitmap.recycle();
            }
            return upright;
        }

        private int exifRotation() {
            try {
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
            } catch (IOException e) {
                return 0;
            }
        }
    }
}
