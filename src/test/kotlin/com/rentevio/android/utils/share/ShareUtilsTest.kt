package com.rentevio.android.utils.share

import android.graphics.Color
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The share images drawn from a screen's view. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareUtilsTest {

    /** An image with rounded corners, as the invite card's, is clear at its corners and shows the view inside. */
    @Test
    fun roundedShareImageIsClearAtItsCorners() {
        val view = View(RuntimeEnvironment.getApplication()).apply {
            setBackgroundColor(Color.RED)
            layout(0, 0, 100, 100)
        }
        val image = ShareUtils.getShareBitmap(view, 8)
        assertEquals(0, Color.alpha(image.getPixel(0, 0)))
        assertEquals(Color.RED, image.getPixel(50, 50))
    }
}
