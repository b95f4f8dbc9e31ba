/*
 * Reads and writes whole files as UTF-8 text or bytes, creating missing parent folders before
 * writing. Streams are closed with use even when a read or write throws, and IO errors reach the
 * caller except where null or false is the stated result.
 */
package com.rentevio.android.utils

import android.content.Context
import java.io.File

/**
 * Small file helpers for the app's own folders (see PathUtils).
 */
object FileUtils {

    /** Copies the bytes of source over target, creating target's folder if needed. */
    fun copyFile(source: File, target: File) {
        // An existing target is overwritten, not appended to.
        target.parentFile?.mkdirs()
        source.inputStream().use { input ->
            target.outputStream().use { output -> input.copyTo(output) }
        }
    }

    /** True when the file starts with a GIF header ("GIF87a" or "GIF89a"), whatever its name. */
    fun isGifFile(file: File): Boolean {
        if (!file.isFile) return false
        val header = ByteArray(6)
        // read can return fewer than 6 bytes, or -1 for an empty file; both give false below.
        val read = file.inputStream().use { it.read(header) }
        // Decoded as ASCII so the six header bytes compare as text.
        return read == header.size && String(header, Charsets.US_ASCII).let { it == "GIF87a" || it == "GIF89a" }
    }

    /**
     * The text after the last dot of the file name, e.g. "/a/b.mp4" gives "mp4"; "" when the name
     * has no dot.
     */
    fun getExtensionName(fileName: String): String {
        // The folder part is dropped first, so a dot in a folder name is not taken; e.g. "/a.b/c"
        // gives "", "a.tar.gz" gives "gz" and ".hidden" gives "hidden".
        val name = fileName.substringAfterLast(File.separatorChar)
        val dot = name.lastIndexOf('.')
        return if (dot < 0) "" else name.substring(dot + 1)
    }

    /** Writes the text (UTF-8) as the whole file; null writes nothing. */
    fun write(content: String?, filePath: String) {
        // A null content leaves any existing file as it is.
        if (content == null) return
        val file = File(filePath)
        file.parentFile?.mkdirs()
        // writeText replaces the whole file, using UTF-8 by default.
        file.writeText(content)
    }

    /** The whole file as UTF-8 text, or null when there is no such file. */
    fun readFile(filePath: String): String? {
        val file = File(filePath)
        // A folder at the path also gives null, because isFile is false for it.
        return if (file.isFile) file.readText() else null
    }

    /** An asset of the app as UTF-8 text, e.g. "address/city.json". */
    fun readFileByAssets(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }
}
