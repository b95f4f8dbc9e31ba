package com.rentevio.android.ui.module.user.utils.ait

import android.text.style.ForegroundColorSpan
import com.rentevio.android.R
import com.rentevio.android.utils.ResourceUtils

/**
 * Spans that mark tagged parts of a text, e.g. an @mention in a post being written.
 */
object TagSpanUtil {

    /**
     * Colours the tagged text in the app's highlight colour and carries what it stands for (e.g.
     * the mentioned user), so the text can be turned back into tags when it is sent.
     */
    class ForegroundSpan(val text: String, val data: Any?) :
        ForegroundColorSpan(ResourceUtils.getColor(R.color._1FFF91))
}
