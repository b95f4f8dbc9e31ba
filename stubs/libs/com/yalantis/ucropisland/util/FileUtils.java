/** Stand-in for the file helpers of the private uCrop fork the app used (library not served): copies a file or stream to a path or stream, closing both ends. */
package com.yalantis.ucropisland.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    public static void writeFile(File source, String destinationPath) throws IOException {
        writeFile(new FileInputStream(source), new FileOutputStream(destinationPath));
    }

    public static void writeFile(InputStream input, String destinationPath) throws IOException {
        writeFile(input, new FileOutputStream(destinationPath));
    }

    public static void writeFile(File source, OutputStream output) throws IOException {
        writeFile(new FileInputStream(source), output);
    }

    private static void writeFile(InputStream input, OutputStream output) throws IOException {
        try (InputStream in = input; OutputStream out = output) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
