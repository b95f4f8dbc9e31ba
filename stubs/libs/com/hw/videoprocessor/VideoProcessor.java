/**
 * Stand-in for VideoProcessor (library not served). process() copies the input file to the output path
 * unchanged and then reports progress 1: the time range, size and bitrate settings are accepted but not
 * applied, so the output is neither trimmed nor re-encoded.
 */
package com.hw.videoprocessor;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VideoProcessor {
    private VideoProcessor() {
    }

    public static Processor processor(Context context) {
        return new Processor();
    }

    public static final class Processor {
        private String input;
        private String output;
        private VideoProgressListener progressListener;

        Processor() {
        }

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor startTimeMs(int startTimeMs) {
            return this;
        }

        public Processor endTimeMs(int endTimeMs) {
            return this;
        }

        public Processor outWidth(int outWidth) {
            return this;
        }

        public Processor outHeight(int outHeight) {
            return this;
        }

        public Processor bitrate(int bitrate) {
            return this;
        }

        public Processor progressListener(VideoProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public void process() throws IOException {
            try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (progressListener != null) {
                // Progress is reported only once, after the copy, with none of the intermediate
                // values the library sends while it encodes.
                progressListener.onProgress(1f);
            }
        }
    }
}
