/*
 * Lets the user set up a bot task for a club room and send it through ClubRoomPresenter. The room
 * comes in a serializable Params extra; the four numeric EditTexts are read again from the views
 * every time they are needed, not cached. A TextWatcher on each field rewrites its text into a
 * plain integer and then refreshes the submit button. isEnteredAll holds the only validation, used
 * quietly by the button refresh and with toasts by submit.
 */
package com.rentevio.android.ui.module.club.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.UpdateClubRoomBotTaskParams
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.mvp.ClubRoomPresenter
import com.rentevio.android.utils.ResourceUtils
import java.io.Serializable

class ClubRoomRobotConfigActivity : BaseActivity() {
    private val clubRoomPresenter by lazy { ClubRoomPresenter() }

    /**
     * Falls back to an empty Params when the extra is missing or of another type, so clubRoom may
     * be null and submit then sends an empty room_id.
     */
    private val params by lazy {
        intent.getSerializableExtra(KEY_PARAMS).takeIf { it is Params } as? Params ?: Params()
    }

    class Params : Serializable {
        var clubRoom: ClubRoom? = null
    }

    companion object {
        private const val KEY_PARAMS = "params"

        fun newInstance(context: Context, params: Params) {
            context.startActivity(
                Intent(context, ClubRoomRobotConfigActivity::class.java).putExtra(KEY_PARAMS, params)
            )
        }
    }

    override fun showFloatingViewIfAvailable(): Boolean {
        return false
    }

    override fun showFloatingViewIfAvailable4ClubRoom(): Boolean {
        return false
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_club_room_robot_config
    }


    /**
     * Any text that fails to parse gives 0, e.g. "abc", or "99999999999", which is beyond Int
     * range. A missing view also gives 0.
     */
    private fun getBotsCount(): Int {
        return runCatching { findViewById<EditText>(R.id.et_bots_count)?.textTrim()?.toInt() ?: 0 }.getOrDefault(0)
    }

    private fun getStayTimeMin(): Int {
        return runCatching { findViewById<EditText>(R.id.et_stay_time_min)?.textTrim()?.toInt() ?: 0 }.getOrDefault(0)
    }

    private fun getStayTimeMax(): Int {
        return runCatching { findViewById<EditText>(R.id.et_stay_time_max)?.textTrim()?.toInt() ?: 0 }.getOrDefault(0)
    }

    private fun getTaskDuration(): Int {
        return runCatching { findViewById<EditText>(R.id.et_task_duration)?.textTrim()?.toInt() ?: 0 }.getOrDefault(0)
    }

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click {
            finish()
        }

        findViewById<TextView>(R.id.btn_submit)?.run {
            radius(16)

            click { submit() }
        }

        // The same four-step watcher is attached to each of the four fields.
        findViewById<EditText>(R.id.et_bots_count)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Appending "0" fires afterTextChanged again; on that pass the text is "0", which
                // matches n.toString(), so nothing changes and the loop stops.
                if (s.isNullOrEmpty()) {
                    s?.append("0")
                } else {
                    runCatching {
                        // An out-of-range or non-numeric value lands in onFailure and the text
                        // stays as typed; getBotsCount then reads it as 0.
                        val n = s.textTrim()!!.toInt()
                        if (n >= 0) {
                            // Strips leading zeros: "007" parses to 7 and is replaced by "7". The
                            // replace fires the watcher again, which sees "7" unchanged and stops.
                            // Negative numbers are left untouched.
                            if (n.toString() != s.toString()) {
                                s.replace(0, s.length, n.toString())
                            }
                        }
                    }.onFailure { it.printStackTrace() }
                }
                // Runs on every pass, nested ones included, so the button colour follows whatever
                // text is left last.
                refreshSubmitBtn()
            }
        })

        findViewById<EditText>(R.id.et_stay_time_min)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    s?.append("0")
                } else {
                    runCatching {
                        val n = s.textTrim()!!.toInt()
                        if (n >= 0) {
                            if (n.toString() != s.toString()) {
                                s.replace(0, s.length, n.toString())
                            }
                        }
                    }.onFailure { it.printStackTrace() }
                }
                refreshSubmitBtn()
            }
        })

        findViewById<EditText>(R.id.et_stay_time_max)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    s?.append("0")
                } else {
                    runCatching {
                        val n = s.textTrim()!!.toInt()
                        if (n >= 0) {
                            if (n.toString() != s.toString()) {
                                s.replace(0, s.length, n.toString())
                            }
                        }
                    }.onFailure { it.printStackTrace() }
                }
                refreshSubmitBtn()
            }
        })

        findViewById<EditText>(R.id.et_task_duration)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    s?.append("0")
                } else {
                    runCatching {
                        val n = s.textTrim()!!.toInt()
                        if (n >= 0) {
                            if (n.toString() != s.toString()) {
                                s.replace(0, s.length, n.toString())
                            }
                        }
                    }.onFailure { it.printStackTrace() }
                }
                refreshSubmitBtn()
            }
        })
    }

    override fun initViewData() {
        addPresenters(clubRoomPresenter)

        addJob(200L) {
        }
    }

    /**
     * Validates with isToast false, so typing never raises toasts; only the colour switches
     * between the full and _30 resource.
     */
    private fun refreshSubmitBtn() {
        val entered = isEnteredAll(false)
        findViewById<TextView>(R.id.btn_submit)?.setBackgroundColor(ResourceUtils.getColor(if (entered) R.color._1FFF91 else R.color._1FFF91_30))
    }

    /**
     * Reads each field again when it builds the request, so the values sent are the ones that just
     * passed isEnteredAll.
     */
    private fun submit() {
        if (!isEnteredAll(true)) {
            return
        }

        showLoading()
        // Both callbacks dismiss the loading view; only success closes the screen, so after an
        // error the user can edit and resubmit.
        clubRoomPresenter.updateClubRoomBotTask(
            UpdateClubRoomBotTaskParams().apply {
                room_id = this@ClubRoomRobotConfigActivity.params.clubRoom?.id ?: ""
                bots = getBotsCount()
                stay_lower = getStayTimeMin()
                stay_top = getStayTimeMax()
                task_duration = getTaskDuration()
            }, success = {
                dismissLoading()

                toast("设置成功")
                finish()

            }, error = {
                dismissLoading()

            })
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so at most one toast is shown.
     * Zero counts as not entered, so a field the watcher refilled with "0" keeps the form invalid.
     */
    private fun isEnteredAll(isToast: Boolean): Boolean {
        if (getBotsCount() <= 0) {
            if (isToast) toast("填写人数")
            return false
        }

        if (getStayTimeMin() <= 0) {
            if (isToast) toast("填写停留时长最小值")
            return false
        }

        if (getStayTimeMax() <= 0) {
            if (isToast) toast("填写停留时长最大值")
            return false
        }

        // Equal values pass; e.g. min 5, max 3 fails here even though both are positive, while min
        // 5, max 5 goes on to the duration check.
        if (getStayTimeMax() < getStayTimeMin()) {
            if (isToast) toast("停留时长的最大值不能小于最小值")
            return false
        }

        if (getTaskDuration() <= 0) {
            if (isToast) toast("填写进量缓冲时长")
            return false
        }

        return true
    }
}
