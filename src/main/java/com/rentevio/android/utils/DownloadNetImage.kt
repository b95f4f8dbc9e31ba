/*
 * Downloads an image URL through Glide's cache and copies the cached file to des. It then reports
 * back on the main thread. The callback gets filePath only when that path decodes with positive
 * bounds. Otherwise, or if any step throws, it gets an empty string.
 */
package com.rentevio.android.utils

import android.graphics.BitmapFactory

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.rentevio.android.ui.application.IslandApplication

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * get() blocks until the download finishes, so this must run off the main thread.
 */
suspend fun downloadNetImage(net: String, des: File, filePath: String, callback: ((path: String) -> Unit)) {
    try {
        val file = Glide
                .with(IslandApplication.instance)
                .load(net)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get()
        // Missing parent folders and an empty target file are created before the copy writes into
        // it.
        des.parentFile?.mkdirs()
        des.createNewFile()
        FileUtils.copyFile(file, des)
        GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            // Only report the path if the copied file decodes as an image
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            try {
                BitmapFactory.decodeFile(filePath, options)}
            catch (e: Throwable) {
                e.printStackTrace()
            }
            // A failed bounds decode leaves the width or height at zero or below, so the copy is
            // deleted and an empty path signals failure.
            if (options.outWidth > 0 && options.outHeight > 0) {
                callback.invoke(filePath)
            } else {
                des.delete()
                callback.invoke("")
            }
        }
    } catch (throwable: Throwable) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.invoke("")
        }
    }
}
