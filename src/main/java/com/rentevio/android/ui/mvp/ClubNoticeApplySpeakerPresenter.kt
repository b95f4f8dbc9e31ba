/*
 * Sends the speaker-application requests for a club notice: apply, approve or reject, cancel, and
 * list applicants. Each method builds an RxObserver, wraps it with its data-source call in
 * DoObserver, and registers the result through addCompositeDisposable. Callers pass optional
 * success, error and finish lambdas: error and finish are passed straight through, while success
 * runs only when the response body is non-null. After a successful apply, approval or cancel, a
 * new ClubNoticePresenter requests the notice again by id, after the caller's success callback has
 * already run.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubNoticeApplySpeakerParams
import com.rentevio.android.http.request.gateway.ClubNoticeDealApplySpeakerParams
import com.rentevio.android.http.request.gateway.ClubNoticeSubscribeParams
import com.rentevio.android.http.request.gateway.CommentCreateParams
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.ClubNoticeApplySpeakers
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import org.json.JSONException

class ClubNoticeApplySpeakerPresenter : RxPresenter<ILoadView>() {

    /**
     * Applies to speak on a notice. On a non-null result it logs an analytics event, posts
     * params.text as a comment of type "notice" on the same notice, and subscribes to the notice
     * if allowed. It then calls success and asks for the notice again. The comment and subscribe
     * calls run on new presenters, and this method does not observe their results.
     */
    fun clubNoticeApplySpeaker(
        params: ClubNoticeApplySpeakerParams,
        clubNotice: ClubNotice,
        success: (data: Any) -> Unit = {},
        error: (error: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        val disposable = object : RxObserver<Any>() {
            @Throws(JSONException::class)
            override fun success(data: Any?) {
                // A null body returns here, so no analytics, comment, subscription, success
                // callback or notice refresh happens.
                data ?: return
                GrowingIOTrackHelper.yuliao_announce_join(clubNotice, params.text)

                CommentCreatePresenter().commentCreate(CommentCreateParams().apply {

                    type_id = clubNotice.id
                    type = "notice"
                    text = params.text
                }, clubNotice = clubNotice)

                // The subscribe call is made only when the notice's isCanSubscribe flag is set.
                if(clubNotice.isCanSubscribe){
                    ClubNoticeSubscribePresenter().clubNoticeSubscribe(ClubNoticeSubscribeParams().apply {

                        id = clubNotice.id
                    }, clubNotice)
                }

                success.invoke(data)
                ClubNoticePresenter().clubNotice(params.id)
            }

            override fun error(e: Throwable) {
                error.invoke(e)
            }

            override fun finish() {
                finish.invoke()
            }
        }

        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubNoticeApplySpeaker(params),
                disposable
            )
        )
    }

    /**
     * Records a decision on someone's application. Analytics and success run for any non-null
     * result. The notice is requested again only when params.is_pass is true, so a decision with
     * is_pass false leaves the notice as it is.
     */
    fun clubNoticeDealApplySpeaker(
        params: ClubNoticeDealApplySpeakerParams,
        clubNotice: ClubNotice,
        userProfile: UserProfile,
        success: (data: Any) -> Unit = {},
        error: (error: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        val disposable = object : RxObserver<Any>() {
            @Throws(JSONException::class)
            override fun success(data: Any?) {
                data ?: return

                GrowingIOTrackHelper.yuliao_announce_add_guest(clubNotice, userProfile)

                success.invoke(data)

                if (params.is_pass) {
                    ClubNoticePresenter().clubNotice(params.id)
                }
            }

            override fun error(e: Throwable) {
                error.invoke(e)
            }

            override fun finish() {
                finish.invoke()
            }
        }
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubNoticeDealApplySpeaker(params),
                disposable
            )
        )
    }


    /**
     * Withdraws an application using only the notice id. The same id is then used to request the
     * notice again after success.
     */
    fun cancelClubNoticeApplySpeaker(
        id: String,
        success: (data: Any) -> Unit = {},
        error: (error: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        val disposable = object : RxObserver<Any>() {
            override fun success(data: Any?) {
                data ?: return
                success.invoke(data)

                ClubNoticePresenter().clubNotice(id)
            }

            override fun error(e: Throwable) {
                error.invoke(e)
            }

            override fun finish() {
                finish.invoke()
            }
        }

        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.cancelClubNoticeApplySpeaker(id),
                disposable
            )
        )
    }


    /**
     * Fetches one page of applicants, passing next unchanged to the data source. It does not
     * refresh the notice, and a null page is dropped without calling success.
     */
    fun clubNoticeApplySpeakers(
        id: String,
        next: String,
        success: (data: ClubNoticeApplySpeakers) -> Unit = {},
        error: (error: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        val disposable = object : RxObserver<ClubNoticeApplySpeakers>() {
            override fun success(data: ClubNoticeApplySpeakers?) {
                data ?: return
                success.invoke(data)
            }

            override fun error(e: Throwable) {
                error.invoke(e)
            }

            override fun finish() {
                finish.invoke()
            }
        }

        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubNoticeApplySpeakers(id, next),
                disposable
            )
        )
    }

}
