/*
 * All three public calls end in flip, each with its own pair of faces and its own end visibility.
 * flip chains two 250 ms animator sets and starts the second from the first one's end listener, so
 * a whole flip takes 500 ms.
 */
package com.rentevio.android.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/**
 * Card flips about the vertical axis: the shown face turns away to the edge (0° to 90°) and
 * fades, then the other face turns in from the opposite edge (-90° to 0°).
 */
object RotationUtils {

    /**
     * The length of each half; a full flip takes twice this.
     */
    private const val HALF_DURATION = 250L

    /**
     * Flips from the front face to the back face; afterwards the front is invisible and the back
     * visible, both unrotated.
     */
    fun showBack(front: View?, back: View?) {
        flip(front, back, View.INVISIBLE, null)
    }

    /**
     * Flips from a snapshot (view, shown over the screen) to the screen's content; afterwards the
     * snapshot is gone.
     */
    fun showBack(view: View?, contentView: View?, listener: Animator.AnimatorListener? = null) {
        // GONE also gives up the snapshot's space in the layout.
        flip(view, contentView, View.GONE, listener)
    }

    /**
     * Flips back from the screen's content to the snapshot (view); listener hears the end, e.g.
     * to close the screen.
     */
    fun showFront(view: View?, contentView: View?, listener: Animator.AnimatorListener? = null) {
        // Here the content turns away and the snapshot comes back; the content is left INVISIBLE,
        // so it keeps its place in the layout.
        flip(contentView, view, View.INVISIBLE, listener)
    }

    /** Turns `from` away, then `to` in; `from` ends with the given visibility. */
    private fun flip(from: View?, to: View?, hiddenVisibility: Int, listener: Animator.AnimatorListener?) {
        // The incoming face stays unseen until its half of the flip.
        to?.alpha = 0f
        val out = AnimatorSet().apply {
            if (from != null) {
                playTogether(
                    ObjectAnimator.ofFloat(from, View.ROTATION_Y, 0f, 90f),
                    ObjectAnimator.ofFloat(from, View.ALPHA, 1f, 0f)
                )
            }
            duration = HALF_DURATION
        }
        val into = AnimatorSet().apply {
            if (to != null) {
                playTogether(
                    ObjectAnimator.ofFloat(to, View.ROTATION_Y, -90f, 0f),
                    ObjectAnimator.ofFloat(to, View.ALPHA, 0f, 1f)
                )
            }
            duration = HALF_DURATION
        }
        // After hiding it, the outgoing face is reset to 0° and full alpha, so a later flip can
        // show it again.
        out.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                from?.visibility = hiddenVisibility
                from?.rotationY = 0f
                from?.alpha = 1f
                to?.visibility = View.VISIBLE
                into.start()
            }
        })
        // The caller's listener is on the second half only, so it hears the end of the whole flip.
        listener?.let { into.addListener(it) }
        out.start()
    }
}
