/*
 * Runs one session's chat. newInstance stores the session in the arguments. initViewData reads
 * them, builds a Container shared by the adapter, the input panel and the actions, registers the
 * SDK observers and loads stored history. Afterwards, received messages and status changes reach
 * the adapter through the observers, while the panel and actions send through sendMessage and open
 * pictures through onImageWatch. EventBus events remove revoked messages and redraw the
 * background. Observers stay registered until onDestroy.
 */
package com.rentevio.android.nim.uikit.business.session.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification
import com.rentevio.android.R
import com.rentevio.android.nim.message.Extension
import com.rentevio.android.nim.message.MessageSender
import com.rentevio.android.nim.message.model.ImageContent
import com.rentevio.android.nim.message.model.MessageShell
import com.rentevio.android.nim.uikit.api.NimUIKit
import com.rentevio.android.nim.uikit.api.model.session.SessionCustomization
import com.rentevio.android.nim.uikit.business.preference.UserPreferences
import com.rentevio.android.nim.uikit.business.session.actions.BaseAction
import com.rentevio.android.nim.uikit.business.session.activity.WatchMessagePictureActivity
import com.rentevio.android.nim.uikit.business.session.module.Container
import com.rentevio.android.nim.uikit.business.session.module.ModuleProxy
import com.rentevio.android.nim.uikit.business.session.module.input.InputPanel
import com.rentevio.android.nim.uikit.business.session.module.list.MsgAdapter
import com.rentevio.android.nim.uikit.business.uinfo.UserInfoHelper
import com.rentevio.android.nim.uikit.common.ui.widget.ChatBackgroundImageView
import com.rentevio.android.nim.uikit.common.util.media.ImageUtil
import com.rentevio.android.nim.utils.MessageTypeAdapterUtils
import com.rentevio.android.ui.base.BaseFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The chat of one session: its messages (the latest HISTORY_LIMIT stored ones, then those sent
 * and received while it is open) over the chat background, and the input panel. Opening it, and
 * each message received while it is open, clears the session's unread count.
 */
class MessageFragment : BaseFragment(), ModuleProxy {

    /** The input bar; null until the view is set up. */
    var inputPanel: InputPanel? = null
        private set

    private lateinit var account: String
    private lateinit var sessionType: SessionTypeEnum
    private var customization: SessionCustomization? = null
    private lateinit var adapter: MsgAdapter
    private lateinit var listView: RecyclerView
    private var backgroundView: ChatBackgroundImageView? = null
    /**
     * Whether the observers are registered now; registerObservers checks it, so registering or
     * unregistering twice does nothing.
     */
    private var observing = false

    /**
     * Read from the UIKit options on every access. An action's place in this list is its index:
     * setIndex records it, onActivityResult looks it up, and InputPanel's menu items call by it.
     */
    private val actions: List<BaseAction>
        get() = NimUIKit.getOptions().actions

    /**
     * The SDK delivers received messages of every session here, so only this session's are kept;
     * since the user is viewing them, the unread count is cleared at once.
     */
    private val incomingObserver = Observer<List<IMMessage>> { messages ->
        val received = messages.filter { isThisSession(it) }
        if (received.isNotEmpty()) {
            adapter.appendMessages(received)
            scrollToBottom()
            clearUnreadCount()
        }
    }

    private val statusObserver = Observer<IMMessage> { message ->
        if (isThisSession(message)) {
            adapter.updateMessage(message)
        }
    }

    override fun layoutContentResID(): Int = R.layout.nim_message_fragment

    override fun initViewBindClick() {
    }

    override fun initViewData() {
        val arguments = requireArguments()
        account = arguments.getString(ARG_ACCOUNT) ?: ""
        // A plain cast: newInstance always stores a session type, and a fragment created without
        // one throws here.
        sessionType = arguments.getSerializable(ARG_SESSION_TYPE) as SessionTypeEnum
        customization = arguments.getSerializable(ARG_CUSTOMIZATION) as? SessionCustomization
        val root = requireView()
        val container = Container(requireActivity(), account, sessionType, this)

        root.findViewById<TextView>(R.id.nim_message_title).text = UserInfoHelper.getUserTitleName(account, sessionType)
        backgroundView = root.findViewById(R.id.nim_message_background)
        listView = root.findViewById(R.id.nim_message_list)
        listView.layoutManager = LinearLayoutManager(requireContext())
        adapter = MsgAdapter(listView, ArrayList(), container)
        listView.adapter = adapter

        // Each action gets the container before InputPanel is built, so a menu click can already
        // reach the session and the proxy.
        actions.forEachIndexed { index, action ->
            action.container = container
            action.setIndex(index)
        }
        inputPanel = InputPanel(container, root, actions).apply {
            // The draft is keyed by the logged-in account and the session's account, so each user
            // keeps a separate draft per chat.
            text = UserPreferences.getDraft(NimUIKit.getAccount(), account) ?: ""
        }

        registerObservers(true)
        loadHistory(arguments.getSerializable(ARG_ANCHOR) as? IMMessage)
        clearUnreadCount()
    }

    override fun onPause() {
        super.onPause()
        inputPanel?.let { UserPreferences.saveDraft(NimUIKit.getAccount(), account, it.text.trim()) }
    }

    override fun onDestroy() {
        registerObservers(false)
        super.onDestroy()
    }

    /** Closes the input panel's menu if open; false when there was nothing to close. */
    fun onBackPressed(): Boolean = inputPanel?.collapse() ?: false

    /** Results of what the input panel's actions started, forwarded by the activity. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The action is found by the index BaseAction.actionIndex derives from the request code;
        // an index outside the list is ignored. The action receives the request code masked to its
        // low 8 bits.
        actions.getOrNull(BaseAction.actionIndex(requestCode))?.onActivityResult(requestCode and 0xff, resultCode, data)
    }

    override fun sendMessage(message: IMMessage): Boolean {
        // Only an explicit refusal stops the send; with no customization every message is allowed.
        if (customization?.isAllowSendMessage(message) == false) {
            return false
        }
        // The message is shown before the SDK sends it, so it appears at once; statusObserver
        // later updates it in place.
        adapter.appendMessages(listOf(message))
        scrollToBottom()
        MessageSender.sendMessage(message, "聊天")
        return true
    }

    override fun onImageWatch(message: IMMessage) {
        WatchMessagePictureActivity.start(requireActivity(), message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageRevoked(notification: RevokeMsgNotification) {
        // Guarded because reading the lateinit adapter before initViewData sets it would throw;
        // revokes from other chats are ignored.
        if (this::adapter.isInitialized && isThisSession(notification.message)) {
            adapter.removeMessage(notification.message)
        }
    }

    /** Cells post this when a picture that may be the chat background is shown. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatBackground(event: Extension.Event) {
        if (this::adapter.isInitialized) {
            refreshBackground()
        }
    }

    private fun registerObservers(register: Boolean) {
        if (observing == register) {
            return
        }
        observing = register
        val service = NIMClient.getService(MsgServiceObserve::class.java)
        service.observeReceiveMessage(incomingObserver, register)
        service.observeMsgStatus(statusObserver, register)
    }

    private fun loadHistory(anchor: IMMessage?) {
        // An empty message of this session at time 0 is the starting point, read towards older
        // messages up to HISTORY_LIMIT. The final true asks for ascending order, so the newest
        // ends at the bottom.
        NIMClient.getService(MsgService::class.java)
            .queryMessageListEx(
                MessageBuilder.createEmptyMessage(account, sessionType, 0),
                QueryDirectionEnum.QUERY_OLD, HISTORY_LIMIT, true
            )
            .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                override fun onResult(code: Int, result: List<IMMessage>?, exception: Throwable?) {
                    if (code != 200 || result == null) {
                        return
                    }
                    adapter.appendMessages(result)
                    val position = anchor?.let { adapter.getPosition(it) } ?: -1
                    // With no anchor, or one not found in the loaded messages (-1), the list
                    // scrolls to the bottom.
                    if (position >= 0) listView.scrollToPosition(position) else scrollToBottom()
                    // The background is computed only now, since until the history arrives the
                    // list may hold no background message.
                    refreshBackground()
                }
            })
    }

    private fun clearUnreadCount() {
        NIMClient.getService(MsgService::class.java).clearUnreadCount(account, sessionType)
    }

    private fun scrollToBottom() {
        if (adapter.itemCount > 0) {
            listView.scrollToPosition(adapter.itemCount - 1)
        }
    }

    private fun isThisSession(message: IMMessage): Boolean =
        message.sessionType == sessionType && message.sessionId == account

    /**
     * The chat background is the picture of the latest background message: an image message
     * whose messageType is 10 (background) or 11 (moment), or a picture message shell.
     */
    private fun refreshBackground() {
        val backgroundView = backgroundView ?: return
        // Scans newest first and stops at the first message that sets the background, so only the
        // latest one counts; if none qualifies, the view keeps what it showed.
        for (message in adapter.data.asReversed()) {
            val attachment = message.attachment
            if (message.msgType == MsgTypeEnum.image && attachment is FileAttachment) {
                // The value is stringified, and a non-numeric one gives null and is skipped; a
                // number passes through MessageTypeAdapterUtils.adapter before being compared.
                val type = message.remoteExtension?.get("messageType")?.toString()?.toIntOrNull()
                    ?.let { MessageTypeAdapterUtils.adapter(it) }
                if (type == 10 || type == 11) {
                    // The first non-empty of local path, thumbnail path and url is used; when all
                    // three are empty the whole search ends here, so older messages are not tried.
                    val path = listOf(attachment.path, attachment.thumbPath, attachment.url)
                        .firstOrNull { !it.isNullOrEmpty() } ?: return
                    backgroundView.setData(path, ImageUtil.isGif(attachment.extension), type)
                    return
                }
            } else if (attachment is MessageShell<*> && attachment.type == 2) {
                // A picture shell without ImageContent is skipped and the search goes on; one with
                // it is always set as non-GIF with type 10.
                val content = attachment.content as? ImageContent ?: continue
                backgroundView.setData(content.local?.takeIf { it.isNotEmpty() } ?: content.url, false, 10)
                return
            }
        }
    }

    companion object {
        private const val ARG_ACCOUNT = "account"
        private const val ARG_SESSION_TYPE = "sessionType"
        private const val ARG_CUSTOMIZATION = "customization"
        private const val ARG_ANCHOR = "anchor"

        /** The latest messages shown when the chat opens. */
        private const val HISTORY_LIMIT = 100

        /**
         * Arguments survive the fragment being recreated. Customization and anchor may be null and
         * then read back as null.
         */
        fun newInstance(
            account: String, sessionType: SessionTypeEnum, customization: SessionCustomization?, anchor: IMMessage?
        ): MessageFragment = MessageFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ACCOUNT, account)
                putSerializable(ARG_SESSION_TYPE, sessionType)
                putSerializable(ARG_CUSTOMIZATION, customization)
                putSerializable(ARG_ANCHOR, anchor)
            }
        }
    }
}
