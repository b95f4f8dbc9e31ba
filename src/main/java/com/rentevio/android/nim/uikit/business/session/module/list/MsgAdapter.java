/*
 * Keeps the chat's messages in a list it shares with its caller, and maps each message to a row
 * type through MsgViewHolderFactory, with the type numbers fixed once in the constructor.
 * Alongside the list it keeps the set of uuids whose rows show a time label. updateShowTime
 * rebuilds that set from the whole list, and appendMessages and removeMessage call it before
 * notifying the RecyclerView, so rows read current labels through needShowTime when they bind.
 */
package com.rentevio.android.nim.uikit.business.session.module.list;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.rentevio.android.nim.uikit.business.session.module.Container;
import com.rentevio.android.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.rentevio.android.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The message list of a chat screen, oldest first. Each message is shown by the cell class
 * MsgViewHolderFactory picks for it, in the factory's row layout. A time label heads the first
 * message and each one sent more than five minutes after the last labelled one.
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, BaseViewHolder> {

    /**
     * Five minutes in milliseconds (300000). A gap of exactly this length gets no new label; only
     * a longer gap does.
     */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

    private final Container container;
    /**
     * Row type of each cell class, numbered 0, 1, 2 in the order the classes are first met. The
     * unknown-message cell gets the last number when the factory's list lacks it.
     */
    private final Map<Class<? extends MsgViewHolderBase>, Integer> viewTypes = new HashMap<>();
    /**
     * Uuids of the messages whose row shows a time label, as of the last updateShowTime; a change
     * to data made elsewhere is not reflected until that runs again.
     */
    private final Set<String> timedMessages = new HashSet<>();

    public MsgAdapter(RecyclerView recyclerView, List<IMMessage> data, Container container) {
        super(recyclerView, data);
        this.container = container;
        int layoutId = MsgViewHolderFactory.getLayoutId();
        for (Class<? extends MsgViewHolderBase> holderClass : MsgViewHolderFactory.getAllViewHolders()) {
            // A class listed twice keeps its first number, so the numbers stay dense from 0.
            if (!viewTypes.containsKey(holderClass)) {
                viewTypes.put(holderClass, viewTypes.size());
                addItemType(viewTypes.get(holderClass), layoutId, holderClass);
            }
        }
        Class<? extends MsgViewHolderBase> unknown = MsgViewHolderFactory.getUnknownMsgViewHolder();
        if (!viewTypes.containsKey(unknown)) {
            viewTypes.put(unknown, viewTypes.size());
            addItemType(viewTypes.get(unknown), layoutId, unknown);
        }
        updateShowTime();
    }

    @Override
    protected int getViewType(IMMessage message) {
        Integer type = viewTypes.get(MsgViewHolderFactory.getViewHolderByType(message));
        // A message whose cell class was never registered is drawn by the unknown-message cell.
        return type != null ? type : viewTypes.get(MsgViewHolderFactory.getUnknownMsgViewHolder());
    }

    public Container getContainer() {
        return container;
    }

    /** The message's index in the list (matched by uuid), or -1. */
    public int getPosition(IMMessage message) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getUuid().equals(message.getUuid())) {
                return i;
            }
        }
        return -1;
    }

    public boolean needShowTime(IMMessage message) {
        return timedMessages.contains(message.getUuid());
    }

    /**
     * The transfer progress of the message's file, 0 to 1. The IM service reports no progress
     * while a file moves, so this is 0 until the transfer ends.
     */
    public float getProgress(IMMessage message) {
        return 0f;
    }

    /** Adds messages at the end of the list and shows them. */
    public void appendMessages(List<IMMessage> messages) {
        if (messages.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(messages);
        // Labels depend only on earlier messages, so the old rows keep theirs and only the new
        // rows can gain one.
        updateShowTime();
        notifyItemRangeInserted(start, messages.size());
        if (start > 0) {
            // The last old message may group differently with the new ones after it.
            notifyItemChanged(start - 1);
        }
    }

    /** Replaces the list's copy of the message (matched by uuid) and redraws it. */
    public void updateMessage(IMMessage message) {
        int position = getPosition(message);
        if (position >= 0) {
            // The time labels are left as they were computed.
            data.set(position, message);
            notifyItemChanged(position);
        }
    }

    /** Takes the message (matched by uuid) out of the list. */
    public void removeMessage(IMMessage message) {
        int position = getPosition(message);
        if (position >= 0) {
            data.remove(position);
            updateShowTime();
            // A full refresh, because removing a labelled message can move labels on any later
            // row. With times 0, 3 and 6 minutes the labels sit on 0 and 6; without the first
            // message, 3 takes a label and 6 (only 3 minutes later) loses its label.
            notifyDataSetChanged();
        }
    }

    /**
     * Walks the list in order, labelling the first message and then any message more than
     * SHOW_TIME_INTERVAL after the last labelled one. The gap is measured from the last label, not
     * the previous message: times 0, 3, 6, 8 and 12 minutes label 0, 6 and 12.
     */
    private void updateShowTime() {
        timedMessages.clear();
        long lastShown = -1;
        for (IMMessage message : data) {
            if (lastShown < 0 || message.getTime() - lastShown > SHOW_TIME_INTERVAL) {
                timedMessages.add(message.getUuid());
                lastShown = message.getTime();
            }
        }
    }
}
