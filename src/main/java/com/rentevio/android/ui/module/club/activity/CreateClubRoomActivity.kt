/*
 * Screen for creating a new voice chat room, or renaming an existing one when the launch Params
 * carry a ClubRoom with a non-empty id. The topic field is capped at 50 characters, and its
 * normalized text decides whether the submit button is enabled. On submit, each tag that has no id
 * yet is created through CreateTagPresenter and submit re-runs, then ClubRoomPresenter creates or
 * updates the room. A new room also opens ClubRoomActivity. The chosen tag arrives as an EventBus
 * event after IslandChooseActivity, and a keyboard-height observer closes the screen when the
 * keyboard hides after the first time.
 */
package com.rentevio.android.ui.module.club.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.utils.TrackingHelper
import com.rentevio.android.http.request.gateway.CreateClubRoomParams
import com.rentevio.android.http.request.gateway.CreateTagParams
import com.rentevio.android.http.request.gateway.UpdateClubRoomParams
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.regexManyN2OneN
import com.rentevio.android.ui.extensions.regexN2Space
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.island.activity.IslandChooseActivity
import com.rentevio.android.ui.mvp.ClubRoomPresenter
import com.rentevio.android.ui.mvp.CreateTagPresenter
import com.rentevio.android.ui.view.widget.NameLengthFilter
import com.rentevio.android.utils.keyboardUtil.KeyboardHeightObserver
import com.rentevio.android.utils.keyboardUtil.KeyboardHeightProvider
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_create_club_room.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateClubRoomActivity : BaseActivity(), KeyboardHeightObserver {

    // 键盘是否首次打开
    private var isFirst: Boolean = false

    private val clubRoomPresenter = ClubRoomPresenter()
    private val createTagPresenter = CreateTagPresenter()

    /**
     * Fallback used when the intent carries no Params extra.
     */
    private val params = Params()
    /**
     * Fallback used when Params has no clubRoom; create mode is chosen whenever this room's id is
     * null or empty.
     */
    private var clubRoom: ClubRoom = ClubRoom()
    /**
     * Holds the selected tag: eventReceive clears the list before adding, and the delete button
     * empties it.
     */
    private val tags: ArrayList<Tag> = ArrayList()
    // 监听键盘变化
    private val keyboardHeightProvider: KeyboardHeightProvider by lazy {
        KeyboardHeightProvider(this)
    }
    // 是否返回
    private var isBack: Boolean = true

    /**
     * Reads the intent extra again on every access instead of caching it.
     */
    private val resolveParams: Params
        get() = (intent.getSerializableExtra(KEY_PARAMS) as? Params) ?: params

    private val getClubRoom: ClubRoom
        get() = resolveParams.clubRoom ?: clubRoom

    /**
     * 获取语聊房-讨论话题
     */
    private val getClubRoomName: String
        get() = et_club_room_name?.textTrim()?.regexManyN2OneN()?.regexN2Space()?.toString() ?: ""

    override fun layoutContentResID(): Int = R.layout.activity_create_club_room

    override fun initViewBindClick() {
        view_back?.click { finish() }
        // Length filter; the TextWatcher below trims any text that still gets past it.
        et_club_room_name?.filters = arrayOf(NameLengthFilter(50, toast ="语聊话题名限制为1~50个字" ))
        et_club_room_name?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Deletes characters just before the cursor until the text fits. Example: pasting 5
            // characters at the end of 48 gives 53, so 3 are removed and the cursor ends at 50.
            // The listener is detached while editing so the deletions and setSelection do not
            // re-enter this callback.
            override fun afterTextChanged(s: Editable?) {
                s ?: return
                var selectionEnd = et_club_room_name?.selectionEnd ?: 0
                et_club_room_name?.removeTextChangedListener(this)
                while (s.length > 50 && selectionEnd > 0) {
                    s.delete(selectionEnd - 1, selectionEnd)
                    selectionEnd--
                }
                et_club_room_name?.setSelection(selectionEnd)
                et_club_room_name?.addTextChangedListener(this)
                refreshBtnStart()
            }

        })
        et_club_room_name?.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, keyCode: Int, event: KeyEvent?): Boolean {
                // 完成按钮回车,开始创建
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    // Submits only when the button is enabled, so an empty topic does nothing;
                    // Done is still consumed either way.
                    if (btn_create_club_room_start?.isEnabled == true) btn_create_club_room_start?.performClick()
                    return true
                }
                return false
            }

        })
        btn_create_club_room_start?.radius(16)
        btn_create_club_room_start?.click { submit() }
        // The chosen tag is not returned here; it comes back through eventReceive.
        btn_tag_add?.click {
            val params = IslandChooseActivity.Params()
            params.tags.addAll(tags)
            params.isAutoSearch = true
            params.from = "创建语聊"
            params.tag_filter = "sensitive"

            IslandChooseActivity.newInstance(this, params)
        }
        layout_tag?.click {
        }
        btn_tag_del?.click {
            tags.clear()
            refreshTag()
        }
        layout_type?.radius(4)
        layout_type?.click {
            checkbox_type?.isChecked = !(checkbox_type?.isChecked ?: false)
        }
        // The type toggle is shown only when creating, because the update request carries no type.
        layout_type?.visibility = if (getClubRoom.id.isNullOrEmpty()) {
            VISIBLE
        } else {
            GONE
        }
    }

    override fun initViewData() {
        addPresenters(clubRoomPresenter, createTagPresenter)
        // Edit mode fills the field with the current name and puts the cursor at its end.
        if (!getClubRoom.id.isNullOrEmpty()) {
            // 编辑修改,回填数据
            et_club_room_name?.setText(getClubRoom.name)
            et_club_room_name?.setSelection(getClubRoom.name.length)
            btn_create_club_room_start?.setText("修改")
        }
        refreshTag()
        et_club_room_name?.hint = DbHelper.appConfig.createRoomTextHint
        // Keyboard tracking and the first button-state check are deferred through addJob rather
        // than run inline.
        addJob(200) {
            // 监听键盘变化
            keyboardHeightProvider.start()
            refreshBtnStart()
        }
    }

    /**
     * Hides the keyboard before finishing and uses a fade exit.
     */
    override fun finish() {
        hideSoftKeyboard(et_club_room_name)
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out)
    }

    override fun showFloatingViewIfAvailable4ClubRoom(): Boolean {
        return false
    }

    override fun touchOutsideHideKeyboard(): Boolean {
        return false
    }

    /**
     * Only the first tag's name is shown. In edit mode both tag views are hidden, since updates
     * send no tags.
     */
    private fun refreshTag() {
        if (getClubRoom.id.isNullOrEmpty()) {
            if (tags.isEmpty()) {
                btn_tag_add?.visibility = VISIBLE
                layout_tag?.visibility = GONE
                tv_tag?.text = ""
            } else {
                btn_tag_add?.visibility = GONE
                layout_tag?.visibility = VISIBLE
                tv_tag?.text = tags[0].name
            }
        } else {
            btn_tag_add?.visibility = GONE
            layout_tag?.visibility = GONE
        }
    }

    private fun refreshBtnStart() {
        // Checks the same normalized text that submit validates and sends, so an enabled button
        // matches a name that passes the empty check.
        if (getClubRoomName.isEmpty()) {
            btn_create_club_room_start?.isEnabled = false
            btn_create_club_room_start?.alpha = 0.3f
        } else {
            btn_create_club_room_start?.isEnabled = true
            btn_create_club_room_start?.alpha = 1f
        }
    }

    // 键盘高度变化
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // Only hidden-keyboard reports (height 0 or less) are handled.
        if (height <= 0) {
            if (isFirst && isBack) {
                finish()
            }
            GlobalScope.launch(Dispatchers.Main) {
                delay(500)
                isFirst = true
                isBack = true
            }
        }
    }

    /**
     * 发布/修改
     */
    internal fun submit() {
        // Disabled first so a double tap cannot send two requests; the error callbacks below turn
        // it back on.
        btn_create_club_room_start?.isEnabled = false
        if (getClubRoomName.isEmpty()) {
            toast("语聊话题名限制为1~50个字")
            return
        }
        if (getClubRoomName.length > 50) {
            toast("语聊话题名限制为1~50个字")
            return
        }
        // Creates at most one missing tag per pass and returns. Its success callback stores the
        // new id and calls submit again. Example: one new tag takes two passes, and the second
        // pass reaches the room request.
        tags.forEach {
            if (it.id.isNullOrEmpty() && !it.name.isNullOrEmpty()) {
                // 需要创建
                createTag(it.name ?: "", success = { tag ->
                    it.id = tag.id
                    submit()
                }, error = {
                    btn_create_club_room_start?.isEnabled = true
                })
                return
            }
        }
        // Chooses the request by whether the room already has an id.
        if (getClubRoom.id.isNullOrEmpty()) {
            // 新建
            val params = CreateClubRoomParams()
            params.name = getClubRoomName
            params.tags.addAll(tags)
            // Sends type 1 when the checkbox is ticked, else 0.
            params.type = if (checkbox_type?.isChecked == true) 1 else 0
            clubRoomPresenter.createClubRoom(params, success =  {
                if (it != null) {
                    val clubRoom = ClubRoom()
                    clubRoom.id = it.id
                    clubRoom.name = it.name
                    clubRoom.intro = it.intro
                    // The new room gets the same tags list instance, not a copy.
                    clubRoom.tags = tags
                    clubRoom.type = if (checkbox_type?.isChecked == true) 1 else 0
                    GrowingIOTrackHelper.club_participate(clubRoom, "club创建", "", "发布按钮")
                    TrackingHelper.clubCreate(clubRoom)
                    val params = ClubRoomActivity.Params()
                    params.clubRoom = clubRoom
                    params.clubRoomToken = it
                    params.showInvite = true
                    ClubRoomActivity.newInstance(this, params, false)
                }
                finish()
            }, error = {
                btn_create_club_room_start?.isEnabled = true
            })
        } else {
            // 编辑修改
            val params = UpdateClubRoomParams()
            // Sends only the id and the new name.
            params.id = getClubRoom.id
            params.name = getClubRoomName
            clubRoomPresenter.updateClubRoom(params, success =  {
                finish()
            }, error = {
                btn_create_club_room_start?.isEnabled = true
            })
        }
    }

    /**
     * 创建标签
     */
    private fun createTag(name: String, success: (Tag) -> Unit, error: () -> Unit) {
        val params = CreateTagParams()
        params.name = name
        // A null tag in a success response is handled as a failure, so the button is enabled
        // again.
        createTagPresenter.createTag(params, { tag ->
            if (tag == null) {
                error()
            } else {
                success(tag)
            }
        }, { error() })
    }


    /**
     * Reads only the first event object; a non-Tag value leaves the selection unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        if (eventModel.eventCode == EventCode.CreateFeedChooseIsLand) {
            // 选择动态标签
            val tag = eventModel.getObject()[0] as? Tag ?: return
            tags.clear()
            tags.add(tag)
            refreshTag()
        }
    }

    /**
     * The observer is attached only while resumed, so keyboard changes while paused cannot finish
     * the screen.
     */
    override fun onResume() {
        super.onResume()
        keyboardHeightProvider.setKeyboardHeightObserver(this)
    }

    override fun onPause() {
        super.onPause()
        keyboardHeightProvider.setKeyboardHeightObserver(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 释放键盘监听
        keyboardHeightProvider.close()
    }

    /**
     * Serializable so it can travel as an intent extra under KEY_PARAMS.
     */
    class Params: Serializable {
        var clubRoom: ClubRoom? = null
    }

    companion object {

        private const val KEY_PARAMS = "params"

        /**
         * 跳转到 创建语聊页
         */
        fun newInstance(context: Context, params: Params? = null) {
            // Passing null params puts no usable extra, so resolveParams falls back to the empty
            // default and the screen opens in create mode.
            context.startActivity(Intent(context, CreateClubRoomActivity::class.java)
                .putExtra(KEY_PARAMS, params))
            if (context is Activity) {
                // Suppresses the caller's transition animation when it is an Activity.
                context.overridePendingTransition(0, 0)
            }
        }
    }
}
