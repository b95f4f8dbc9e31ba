/*
 * Chains a PermissionUtils access check into a PictureSelector gallery, then turns each picked
 * LocalMedia into a ComplexImage. localPath tries the picker's ready file paths first and falls
 * back to LocalMediaUtils for a content uri. Only images that end up with a path reach the
 * callback.
 */
package com.rentevio.android.utils

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.utils.glide.GlideEngine
import java.io.File

/**
 * Picking from the system's pictures, after asking for access to them.
 */
object PermissionsRequest {

    /**
     * Asks for gallery access, then lets the user pick up to maxCount pictures (no camera, no
     * GIFs) and hands them over as images with their local file and size. Nothing is called back
     * when access is refused (the user is then offered the settings) or the picker is left.
     */
    fun systemImageLibrary(activity: FragmentActivity, maxCount: Int, callback: (List<ComplexImage>) -> Unit) {
        // The first lambda runs only after access is granted; the second argument handles refusal.
        PermissionUtils.galleryPermission(activity, {
            // Single selection for a maxCount of 1 or less, multiple above that.
            PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(if (maxCount > 1) PictureConfig.MULTIPLE else PictureConfig.SINGLE)
                .maxSelectNum(maxCount)
                .isCamera(false)
                .isGif(false)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: List<LocalMedia>) {
                        val images = result.map { media ->
                            ComplexImage().apply {
                                type = 0
                                local = localPath(media)
                                width = media.width
                                height = media.height
                            }
                        }.filter { it.local.isNotEmpty() }
                        // Items without a path are dropped; if none are left, the callback is
                        // skipped, just as when the picker is left.
                        if (images.isNotEmpty()) callback(images)
                    }

                    override fun onCancel() {}
                })
        }, PermissionUtils.galleryPermissionError(activity))
    }

    /** A readable file for the picked media: the picker's copy, the real file, or one copied from its content uri. */
    private fun localPath(media: LocalMedia): String {
        // androidQToPath is tried first, then realPath; each counts only when it names an existing
        // regular file.
        listOf(media.androidQToPath, media.realPath).firstOrNull { !it.isNullOrEmpty() && File(it).isFile }?.let { return it }
        val path = media.path ?: return ""
        // A content uri is turned into a file path by LocalMediaUtils; any other path is returned
        // as it is, without the isFile check above.
        return if (path.startsWith("content://")) LocalMediaUtils.contentUri2FilePath(Uri.parse(path)) else path
    }
}
