/*
 * Binds one recent contact to a row. The avatar and title come from UserInfoHelper, and the
 * message line is built from the subclass's getContent plus the optional online state. The time
 * and unread badge come from the contact itself. Subclasses supply only getContent and may
 * override getOnlineStateContent, while the digest callback is fixed once in the constructor from
 * the adapter. convert runs on every bind, so it resets every view it touches.
 */
package com.rentevio.android.nim.recent.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.rentevio.android.R;
import com.rentevio.android.nim.uikit.business.recent.RecentContactsCallback;
import com.rentevio.android.nim.uikit.business.uinfo.UserInfoHelper;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.rentevio.android.nim.uikit.common.util.sys.TimeUtil;

/**
 * A row of the recent contacts list (fragment_im_item): the contact's avatar and name, the latest
 * message's digest (getContent) after the contact's online state, its time and the unread count.
 * The list's adapter gives the callback when it is one; otherwise no digest of its own is given.
 */
public abstract class RecentViewHolder extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, RecentContact> {

    /**
     * Used when the adapter is not a RecentContactsCallback; it returns null for every digest, so
     * code reading callback has to handle null.
     */
    private static final RecentContactsCallback NO_DIGESTS = new RecentContactsCallback() {
        @Override
        public String getDigestOfTipMsg(RecentContact recent) {
            return null;
        }

        @Override
        public String getDigestOfAttachment(RecentContact recent, MsgAttachment attachment) {
            return null;
        }
    };

    protected final RecentContactsCallback callback;

    public RecentViewHolder(BaseQuickAdapter adapter) {
        super(adapter);
        // Chosen once per holder; after this line callback is never null.
        callback = adapter instanceof RecentContactsCallback ? (RecentContactsCallback) adapter : NO_DIGESTS;
    }

    /** The digest of the contact's latest message. */
    protected abstract String getContent(RecentContact recent);

    /** The contact's online state to show, or "" for none. */
    protected String getOnlineStateContent(RecentContact recent) {
        return "";
    }

    @Override
    public void convert(BaseViewHolder holder, RecentContact data, int position, boolean isScrolling) {
        ImageView avatar = holder.getView(R.id.iv_avatar);
        // Glide is called on every bind, so a recycled row's avatar is replaced by the new
        // contact's.
        Glide.with(avatar).load(UserInfoHelper.getAvatar(data.getContactId(), data.getSessionType()))
                .circleCrop().into(avatar);
        TextView nickname = holder.getView(R.id.tv_nickname);
        nickname.setText(UserInfoHelper.getUserTitleName(data.getContactId(), data.getSessionType()));
        String onlineState = getOnlineStateContent(data);
        String content = getContent(data);
        TextView message = holder.getView(R.id.tv_message);
        // An empty online state adds no prefix; a state of online with content hi gives [online]
        // hi.
        message.setText(TextUtils.isEmpty(onlineState) ? content : "[" + onlineState + "] " + content);
        TextView time = holder.getView(R.id.tv_date_time);
        time.setText(TimeUtil.getDateTimeString(data.getTime(), "MM-dd HH:mm"));
        TextView unread = holder.getView(R.id.unread_number_tip);
        int count = data.getUnreadCount();
        // The badge is hidden for a count of zero or less, but its text is still set below.
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Counts over 99 are capped in the text: 150 shows 99+, while 99 shows 99.
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
