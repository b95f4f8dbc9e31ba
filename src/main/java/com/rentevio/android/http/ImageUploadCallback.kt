/*
 * Reports an image upload's progress index, resulting images, failure and completion.
 */
package com.rentevio.android.http

import com.rentevio.android.data.model.ComplexImage

interface ImageUploadCallback {
    fun onSuccess(data: List<ComplexImage>)
    fun onFailed()
    fun onFinished()
    fun onProgress(index:Int)
}
