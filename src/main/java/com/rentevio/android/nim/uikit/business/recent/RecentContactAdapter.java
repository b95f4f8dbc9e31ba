/*
 * Maps each contact's session type to a view type, looks up the layout and holder class registered
 * for that view type, and builds a holder for each created row by reflection. The created holders
 * are kept in a map keyed by the row's BaseViewHolder, and binding hands each row to its holder's
 * convert. Clicks go to the listener given at construction.
 */
package com.rentevio.android.nim.uikit.business.recent;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.rentevio.android.nim.uikit.impl.NimUIKitImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the recent contacts list. Each row is drawn in the layout and by the holder class
 * registered for its kind with NimUIKit.addRecentItemType: 1 one-to-one, 2 team, 3 super team.
 */
public class RecentContactAdapter extends BaseQuickAdapter<RecentContact, BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RecentContact recent);
    }

    private static final int VIEW_TYPE_COMMON = 1;
    private static final int VIEW_TYPE_TEAM = 2;
    private static final int VIEW_TYPE_SUPER_TEAM = 3;

    private final OnItemClickListener listener;
    private final Map<BaseViewHolder, RecyclerViewHolder> itemHolders = new HashMap<>();

    public RecentContactAdapter(List<RecentContact> data, OnItemClickListener listener) {
        super(data);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any session type other than team and super team, including one-to-one, falls to the
        // common kind 1.
        SessionTypeEnum type = data.get(position).getSessionType();
        if (type == SessionTypeEnum.Team) {
            return VIEW_TYPE_TEAM;
        }
        return type == SessionTypeEnum.SUPER_TEAM ? VIEW_TYPE_SUPER_TEAM : VIEW_TYPE_COMMON;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // first is the layout id and second is the holder class.
        Pair<Integer, Class<? extends RecyclerViewHolder>> itemType = NimUIKitImpl.getRecentItemType(viewType);
        BaseViewHolder holder = new BaseViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(itemType.first, parent, false));
        try {
            // The holder class must have a public constructor taking exactly BaseQuickAdapter; a
            // missing or failing constructor becomes an IllegalStateException naming the class.
            itemHolders.put(holder, itemType.second.getConstructor(BaseQuickAdapter.class).newInstance(this));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + itemType.second.getName(), e);
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        RecentContact recent = data.get(position);
        // isScrolling is always passed as false. The click listener is set anew on every bind, so
        // it captures the contact now at this position.
        itemHolders.get(holder).convert(holder, recent, position, false);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(recent));
    }
}
