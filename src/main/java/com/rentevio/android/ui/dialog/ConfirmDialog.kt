/*
 * Builder collects a title, a message, two button texts with their listeners and two closing
 * flags, and create() applies them to a new ConfirmDialog, which can only be made this way. Parts
 * that were never set are left out of the dialog, and each create() makes a fresh dialog from the
 * same settings.
 */
package com.rentevio.android.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * A question with a confirming and a declining button, built like the platform's AlertDialog:
 * `ConfirmDialog.Builder(context).setTitle(..).setPositiveButton(..) { _, _ -> }.create().show()`.
 * Either button closes the dialog after its listener has run.
 */
class ConfirmDialog private constructor(context: Context) : AlertDialog(context) {

    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        /**
         * Both closing flags default to true, so a dialog closes on back and on an outside touch
         * unless told otherwise.
         */
        private var cancelable = true
        private var canceledOnTouchOutside = true
        private var negativeText: CharSequence? = null
        private var negativeListener: DialogInterface.OnClickListener? = null
        private var positiveText: CharSequence? = null
        private var positiveListener: DialogInterface.OnClickListener? = null

        fun setTitle(title: CharSequence?) = apply { this.title = title }

        fun setMessage(message: CharSequence?) = apply { this.message = message }

        /** False keeps the dialog open on the back key. */
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setCanceledOnTouchOutside(cancel: Boolean) = apply { this.canceledOnTouchOutside = cancel }

        /**
         * A later call replaces both text and listener; a null listener leaves a button that only
         * closes the dialog.
         */
        fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener? = null) = apply {
            negativeText = text
            negativeListener = listener
        }

        fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener? = null) = apply {
            positiveText = text
            positiveListener = listener
        }

        fun create(): ConfirmDialog {
            val dialog = ConfirmDialog(context)
            // Title and message are applied only when set.
            title?.let { dialog.setTitle(it) }
            message?.let { dialog.setMessage(it) }
            // A button appears only if its text was set.
            negativeText?.let { dialog.setButton(DialogInterface.BUTTON_NEGATIVE, it, negativeListener) }
            positiveText?.let { dialog.setButton(DialogInterface.BUTTON_POSITIVE, it, positiveListener) }
            dialog.setCancelable(cancelable)
            // Only a cancelable dialog may close on an outside touch.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside)
            return dialog
        }
    }
}
