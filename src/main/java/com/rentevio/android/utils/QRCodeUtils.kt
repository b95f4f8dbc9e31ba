/*
 * Encodes text with ZXing's QRCodeWriter into a BitMatrix of the requested size, then copies it
 * pixel by pixel into an ARGB_8888 bitmap.
 */
package com.rentevio.android.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

/**
 * QR codes, drawn with ZXing.
 */
object QRCodeUtils {

    /**
     * The text as a black-on-white QR code of size x size px, with a one-module quiet zone;
     * null when there is nothing to encode or it does not fit in a QR code.
     */
    fun createQrCode(content: String?, size: Int): Bitmap? {
        if (content.isNullOrEmpty() || size <= 0) return null
        // UTF-8 lets text beyond ASCII be encoded; MARGIN 1 sets the width of the quiet zone in
        // modules.
        val matrix = try {
            QRCodeWriter().encode(
                content, BarcodeFormat.QR_CODE, size, size,
                mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
            )
        } catch (e: WriterException) {
            return null
        }
        // Pixels go row after row, at y * size + x, as createBitmap expects; matrix[x, y] takes
        // the column first.
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                pixels[y * size + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
