/*
 * Keeps one list of recent contacts shared by the adapter and the observer. initViewData registers
 * the observer before querying, and a successful query then replaces the list wholesale. Each
 * change the observer receives replaces or adds the matching contacts and re-sorts the list by
 * time, newest first. onDestroyView unregisters the same observer instance before the view goes
 * away.
 */
package com.rentevio.android.nim.uikit.business.recent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.rentevio.android.R
import com.rentevio.android.nim.session.SessionHelper
import com.rentevio.android.ui.base.BaseFragment

/**
 * 最近联系人列表: the signed-in account's conversations, the latest first, each with its last
 * message and unread count. It follows the IM service's changes to them; a tap opens the chat.
 */
class RecentContactsFragment : BaseFragment() {

    private val items = ArrayList<RecentContact>()

    private val adapter = RecentContactAdapter(items) { recent ->
        SessionHelper.startSession(requireActivity(), recent.contactId, recent.sessionType)
    }

    /**
     * A contact is matched on both contact id and session type, so a team and a user sharing an id
     * stay apart. A changed contact with id 5 replaces the old id 5 entry of its session type, and
     * a contact with a new id is simply added.
     */
    private val recentObserver = Observer<List<RecentContact>> { changed ->
        for (recent in changed) {
            items.removeAll { it.contactId == recent.contactId && it.sessionType == recent.sessionType }
            items.add(recent)
        }
        // Sorting once after all changes puts the newest time at index 0.
        items.sortByDescending { it.time }
        adapter.notifyDataSetChanged()
    }

    override fun layoutContentResID(): Int = R.layout.nim_recent_contacts_fragment

    override fun initViewBindClick() {
    }

    override fun initViewData() {
        requireView().findViewById<RecyclerView>(R.id.nim_recent_list).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(recentObserver, true)
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                override fun onResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
                    if (code == 200 && result != null) {
                        items.clear()
                        items.addAll(result)
                        adapter.notifyDataSetChanged()
                    }
                }
            })
    }

    override fun onDestroyView() {
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(recentObserver, false)
        super.onDestroyView()
    }
}
