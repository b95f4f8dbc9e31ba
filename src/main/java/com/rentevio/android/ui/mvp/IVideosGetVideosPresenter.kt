/*
 * Loads videos through the shared data source, either as a filtered page or as a single item by
 * id, and forwards each outcome to callbacks the caller passes in. Both requests register their
 * subscriptions through addCompositeDisposable. Both follow the same pattern of dropping null
 * results before success is reached.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class IVideosGetVideosPresenter:RxPresenter<ILoadView>(){

    /**
     * The nullable filters last, island_id and creator_id go to the data source as given, and this
     * method never replaces or checks them. Each callback defaults to a no-op.
     */
    fun getVideos(last:String?, count:Int, offset:Int, bigger: Int, island_id:String?, creator_id:String?, success: (ArrayList<IslandTvFeedModel>) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}){
        addCompositeDisposable(
                HttpStandard.instance.dataSource.getVideos(last, count, offset,bigger, island_id, creator_id).DoObserver(object :RxObserver<ArrayList<IslandTvFeedModel>>(){
                    override fun success(data: ArrayList<IslandTvFeedModel>?) {
                        // With no data, success is skipped, so the caller can only hear from error
                        // or finish.
                        data ?: return
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                })
        )
    }

    /**
     * Follows the same flow as getVideos but yields one model instead of a list. A null id is
     * passed straight to the data source.
     */
    fun getVideosById(id: String?, success: (IslandTvFeedModel) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}){
        addCompositeDisposable(
                HttpStandard.instance.dataSource.getVideosById(id).DoObserver(object :RxObserver<IslandTvFeedModel>(){
                    override fun success(data: IslandTvFeedModel?) {
                        data ?: return
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                })
        )
    }
}
