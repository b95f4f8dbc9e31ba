/*
 * Loads the tag categories for a given type and passes the list to the caller. For type 1, the
 * list is also saved locally through DbUtils before the success callback runs.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.TagCategory
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class TagPresenter : RxPresenter<ILoadView>() {
    fun tagCategorys(
        type: Int,
        success: (ArrayList<TagCategory>) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.getInstance().dataSource.tagCategorys(type),
                object : RxObserver<ArrayList<TagCategory>>() {
                    override fun success(data: ArrayList<TagCategory>?) {
                        data ?: return
                        // Only type 1 is written to the cache. Because the save comes before
                        // success.invoke, the cache is already updated when the caller's callback
                        // runs.
                        if (type == 1) {
                            // 我关注的标签数据的缓存
                            DbUtils.getInstance().saveMineTagCategorys(data)
                        }
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) = error.invoke(e)

                    override fun finish() = finish.invoke()
                })
        )
    }
}
