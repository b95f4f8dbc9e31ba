/*
 * Picks the view-holder class that renders each chat message, asking one optional registered
 * provider first and falling back to MsgViewHolderUnknown. All lookups read the same static
 * provider field. Calls made before registerCustomViewHolderProvider only get the fallback
 * results.
 */
package com.rentevio.android.nim.uikit.business.session.viewholder;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.rentevio.android.nim.session.viewholder.MsgViewHolderUnknown;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息项ViewHolder管理模块。<br>
 *
 */
public class MsgViewHolderFactory {
    /**
     * Holds a single global provider. A later registration replaces the earlier one, and
     * registering null restores the fallbacks.
     */
    private static CustomViewHolderProvider customViewHolderProvider; // 用于扩展的外部ViewHolder

    public static void registerCustomViewHolderProvider(CustomViewHolderProvider provider) {
        customViewHolderProvider = provider;
    }

    /**
     * Never returns null: if there is no provider, or it returns null for this message, the
     * unknown-message holder is used.
     */
    public static Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {
        Class<? extends MsgViewHolderBase> item = null;

        if (customViewHolderProvider != null) {
            item = customViewHolderProvider.getViewHolderByType(message);
        }

        if (item == null) {
            item = getUnknownMsgViewHolder();
        }

        return item;
    }

    public static int getLayoutId() {
        // Returns 0 to signal that no provider supplies a layout.
        if (customViewHolderProvider == null) {
            return 0;
        }

        return customViewHolderProvider.layoutId();
    }

    /**
     * Prefers the provider's own unknown holder; MsgViewHolderUnknown is used only when there is
     * no provider or it returns null.
     */
    public static Class<? extends MsgViewHolderBase> getUnknownMsgViewHolder() {
        Class<? extends MsgViewHolderBase> item = null;

        if (customViewHolderProvider != null) {
            item = customViewHolderProvider.unknownMsgViewHolder();
        }

        if (item == null) {
            item = MsgViewHolderUnknown.class;
        }

        return item;
    }

    // 所有ViewType的ViewHolder
    public static List<Class<? extends MsgViewHolderBase>> getAllViewHolders() {
        // A fresh list on each call, so callers can change it without touching the provider's
        // list.
        List<Class<? extends MsgViewHolderBase>> holders = new ArrayList<>();

        if (customViewHolderProvider != null) {
            holders.addAll(customViewHolderProvider.getAllViewHolders());
        } else {
            // With a provider, the fallback holder is not added automatically.
            holders.add(getUnknownMsgViewHolder());
        }

        return holders;
    }

    /**
     * 外部ViewHolder
     */
    public interface CustomViewHolderProvider {

        int layoutId();

        Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage item);

        Class<? extends MsgViewHolderBase> unknownMsgViewHolder();

        List<Class<? extends MsgViewHolderBase>> getAllViewHolders();
    }
}
