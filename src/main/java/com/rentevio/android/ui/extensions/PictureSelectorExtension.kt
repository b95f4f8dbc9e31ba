/*
 * Extensions over the picture selector's types. One chooses which stored path of a picked item to
 * use; the other two accept a flag and return the same model, so chained builder calls still
 * compile.
 */
package com.rentevio.android.ui.extensions

import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.entity.LocalMedia

/*
 * Members of the private PictureSelector fork the app was written against; the served
 * PictureSelector 2.7.3-rc05 lacks them.
 */

/** The picked file to use: the cropped or compressed copy when there is one, else the file itself. */
val LocalMedia.islandPath: String
    get() = when {
        // Order matters: a cropped copy beats a compressed one. Each branch also needs a non-empty
        // path, so a flag without its path falls through to path or "".
        isCut && !cutPath.isNullOrEmpty() -> cutPath
        isCompressed && !compressPath.isNullOrEmpty() -> compressPath
        !realPath.isNullOrEmpty() -> realPath
        else -> path ?: ""
    }

/** The fork's image editor; the served selector has none, so the model is left as it is. */
fun PictureSelectionModel.isEdit(enable: Boolean): PictureSelectionModel = this

/** The fork's skip of the preview step; the served selector has none, so the model is left as it is. */
fun PictureSelectionModel.isSkip(enable: Boolean): PictureSelectionModel = this
