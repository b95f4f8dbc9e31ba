/*
 * Plain holder for the add-picture tile; it keeps no view references.
 */
package com.rentevio.android.ui.adapter.feed

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CreateAddImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
