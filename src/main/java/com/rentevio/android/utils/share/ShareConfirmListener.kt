/*
 * Adapts a no-argument lambda to ShareConfirmDialog's item listener, running it when ok is called.
 */
package com.rentevio.android.utils.share

class ShareConfirmListener(
    private val func: () -> Unit,
): ShareConfirmDialog.OnItemListener {

    override fun ok() {
        func()
    }
}
