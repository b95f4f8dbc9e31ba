/*
 * A circular download indicator with a percentage label. It starts at 0 of 100, and setProgress
 * updates both the ring and the text.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.rentevio.android.R

class CircleDownloadProgressBar(
	context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
	
	init {
		// Inflate the layout
		LayoutInflater.from(context).inflate(R.layout.layout_circle_download_progress_view, this)
		
		// Initialize the progress and text views
		findViewById<CircleProgressBar>(R.id.download_progress_bar)?. apply {
			progress = 0
			// Progress is a percentage, so the label shows the raw value followed by a percent
			// sign.
			max = 100
		}
		findViewById<TextView>(R.id.download_progress_text)?.text = "0%"
	}
	
	/**
	 * The return inside the inline also leaves setProgress itself, so 42 followed by 42 again
	 * changes nothing. The text is still updated if the bar is not found.
	 */
	fun setProgress(progress: Int) {
		findViewById<CircleProgressBar>(R.id.download_progress_bar)?.also { progressBar ->
			if (progress == progressBar.progress) return
		}
		
		// Update the progress bar and text
		findViewById<CircleProgressBar>(R.id.download_progress_bar)?.progress = progress
		findViewById<TextView>(R.id.download_progress_text)?.text = "$progress%"
	}
}
