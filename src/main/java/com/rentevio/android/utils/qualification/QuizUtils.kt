/*
 * Gates an action on the user's qualification. If the stored qualification is confirmed or
 * isLaboratory is set, callback runs at once. Otherwise a presenter fetches the qualification,
 * stores it, and then either runs callback or shows QuizConfirmDialog. Only one presenter is held
 * at a time: each call detaches the previous one, and the completion handler clears it.
 */
package com.rentevio.android.utils.qualification

import android.app.Activity

import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.ui.activity.BrowserActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.mvp.QualificationPresenter
import com.rentevio.android.utils.AppUtils

@Suppress("KotlinConstantConditions")
object QuizUtils {

    /**
     * When true, check runs callback without reading or fetching the qualification.
     */
    var isLaboratory = false

    private var qualificationPresenter: QualificationPresenter? = null

    @Synchronized
    fun check(activity: Activity?, callback: () -> Unit = {}, cancel: () -> Unit = {}) {
        // Destroy the last instance
        qualificationPresenter?.detachView()

        if (activity == null) return
        if (!AppUtils.isActivityIsLive(activity)) return

        val qualification = DbHelper.getQualification()
        if (qualification?.isIdentity == true || isLaboratory) {
            callback()
            return
        }

        val presenter = QualificationPresenter()
        if (activity is BaseActivity) {
            activity.addPresenter(presenter)
        }
        qualificationPresenter = presenter
        // There are three lambdas: result handling, failure (runs cancel), and completion (drops
        // the presenter).
        presenter.qualification({ q ->

            if (q == null) {
                // A null result runs neither callback nor cancel.
                return@qualification
            }

            DbHelper.setQualification(q)

            if (!AppUtils.isActivityIsLive(activity)) {
                return@qualification
            }

            if (q.isIdentity) {

                callback()

            } else {

                val myDialog = QuizConfirmDialog(activity)

                // Stays true unless ok runs. Dismissing after ok also fires the dismiss listener,
                // so this flag keeps cancel from running twice.
                var isCancel = true

                myDialog.setOnItemListener(object : QuizConfirmDialog.OnItemListener {
                    override fun ok() {
                        isCancel = false
                        BrowserActivity.newInstance(
                            activity,
                            q.quizUrl + "?show=app&canquiz=" + q.canQuiz
                        )
                        // After opening the quiz page, the original action is still treated as not
                        // proceeding.
                        cancel()
                    }
                })

                myDialog.setOnDismissListener {
                    if (isCancel) {
                        cancel()
                    }
                }

                myDialog.show()
            }


        }, {

            cancel()

        }, {
            // Destroy instance
            qualificationPresenter?.detachView()
            qualificationPresenter = null
        })
    }
}
