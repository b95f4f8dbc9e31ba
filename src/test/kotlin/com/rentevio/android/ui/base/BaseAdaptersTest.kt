package com.rentevio.android.ui.base

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lists' next page, appended with addDataRangeChanged, in both kinds of adapter. */
@RunWith(RobolectricTestRunner::class)
class BaseAdaptersTest {

    /** Each range change and insertion the adapter reports, as "changed start+count" or "inserted start+count". */
    private class Reports : RecyclerView.AdapterDataObserver() {
        val seen = mutableListOf<String>()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            seen += "changed $positionStart+$itemCount"
        }
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            seen += "inserted $positionStart+$itemCount"
        }
    }

    /** The page's rows are inserted after the list and the two rows before them rebind, fewer when the list is shorter. */
    @Test
    fun nextPageIsInsertedAndTheRowsBeforeItRebind() {
        val plain = object : BaseAdapter4RecyclerView<String>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DefaultRecyclerHolder<String>(View(parent.context))
        }
        val virtual = object : BaseAdapter4VLayout<String>(LinearLayoutHelper()) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<String> = throw UnsupportedOperationException()
        }
        val page = listOf("b", "c", "d")
        fun check(adapter: RecyclerView.Adapter<*>, append: (List<String>) -> Unit) {
            val reports = Reports().also { adapter.registerAdapterDataObserver(it) }
            append(page)
            append(page)
            assertEquals(listOf("changed 0+1", "inserted 1+3", "changed 2+2", "inserted 4+3"), reports.seen)
        }
        plain.setData(mutableListOf("a"))
        check(plain) { plain.addDataRangeChanged(it) }
        virtual.setData(listOf("a"))
        check(virtual) { virtual.addDataRangeChanged(it) }
    }
}
