/*
 * Every call goes through Utils.getApp(), so results follow the Application's configuration, not
 * that of any Activity.
 */
package com.rentevio.android.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils
import java.io.File

/**
 * The app's resources, read through the Application, so they can be used where no Context is at
 * hand.
 */
object ResourceUtils {

    /** Callers reach the resources both as resources and as getResources(). */
    @get:JvmName("resourcesOf")
    val resources: Resources
        get() = Utils.getApp().resources

    fun getResources(): Resources = resources

    fun getString(id: Int): String = Utils.getApp().getString(id)

    /** The string resource used as a format, filled with the given arguments. */
    fun getString(id: Int, vararg formatArgs: Any?): String = Utils.getApp().getString(id, *formatArgs)

    fun getColor(id: Int): Int = ContextCompat.getColor(Utils.getApp(), id)

    /**
     * ContextCompat may return null; here that becomes a Resources.NotFoundException that names
     * the id.
     */
    fun getDrawable(id: Int): Drawable =
        ContextCompat.getDrawable(Utils.getApp(), id) ?: throw Resources.NotFoundException("drawable $id")

    /** A local file path as a file:// uri string, e.g. "/a/b.jpg" gives "file:///a/b.jpg". */
    fun getUriFromFilePath(path: String): String = Uri.fromFile(File(path)).toString()
}
