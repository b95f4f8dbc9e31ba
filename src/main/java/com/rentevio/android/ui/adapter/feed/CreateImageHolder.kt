/*
 * Holds the picture view and close button of one picture tile, looked up once when the holder is
 * made.
 */
package com.rentevio.android.ui.adapter.feed

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.push.R

class CreateImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val image = itemView.findViewById<ImageView>(R.id.image)
    val close = itemView.findViewById<ImageView>(R.id.close)
}
