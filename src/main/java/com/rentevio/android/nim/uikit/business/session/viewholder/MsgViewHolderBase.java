/*
 * Binds one chat message row; the adapter makes one instance per row view and calls convert for
 * each message shown there. The first convert finds the shared row views, inflates the subclass's
 * bubble layout into contentContainer and lets the subclass find its views. Every convert then
 * runs refresh, which resets and fills the shared parts (avatars, name, time label, send state,
 * listeners, bubble placement) before the subclass binds the bubble. Rows are reused for other
 * messages, so whatever one message changes must be set again on every bind. Subclasses steer the
 * shared layout through the overridable hooks for head images, middle items, backgrounds and
 * content type.
 */
package com.rentevio.android.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.rentevio.android.R;
import com.rentevio.android.nim.uikit.api.model.session.SessionEventListener;
import com.rentevio.android.nim.uikit.business.session.module.list.MsgAdapter;
import com.rentevio.android.nim.uikit.business.uinfo.UserInfoHelper;
import com.rentevio.android.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.rentevio.android.nim.uikit.common.util.sys.ClipboardUtil;
import com.rentevio.android.nim.uikit.common.util.sys.TimeUtil;
import com.rentevio.android.nim.uikit.impl.NimUIKitImpl;

/**
 * One message row of the chat list (the factory's row layout): time label, avatars, sender name,
 * the bubble (contentContainer, filled with the cell's own layout), send status and the centred
 * tip line that middle items use. Subclasses fill and bind the bubble.
 */
public abstract class MsgViewHolderBase extends RecyclerViewHolder<BaseMultiItemFetchLoadAdapter, BaseViewHolder, IMMessage> {

    /** The bubble wraps its content. */
    public static final int CONTENT_TYPE_FRAME = 0;
    /** The bubble spans the row. */
    public static final int CONTENT_TYPE_LINEAR = 1;

    /**
     * The row view and its context, taken again on each bind.
     */
    protected Context context;
    protected View view;
    /**
     * The message last bound. Click and long-click handlers read it when they fire, so they act on
     * the row's current message.
     */
    protected IMMessage message;

    protected TextView timeTextView;
    protected ImageView avatarLeft;
    protected ImageView avatarRight;
    protected ImageView avatarVFlagLeft;
    protected TextView nameTextView;
    protected FrameLayout contentContainer;
    protected ProgressBar progressBar;
    protected View alertButton;
    protected View tipLayout;
    protected TextView tipTextView;
    protected TextView tipReportTextView;
    protected ProgressBar tipProgressBar;
    protected View tipError;
    protected View.OnLongClickListener longClickListener;

    private LinearLayout contentLayout;
    /**
     * Set after the first convert, so views are found and the bubble layout is inflated only once
     * per row view.
     */
    private boolean inflated;

    /**
     * Public, with exactly this parameter type, because the adapter creates cells by reflection
     * through this constructor.
     */
    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /** The cell's bubble layout, or 0 for none. */
    protected abstract int getContentResId();

    /** Finds the cell's views, once, after its layout is inflated. */
    protected abstract void inflateContentView();

    /** Shows the message in the bubble. */
    protected abstract void bindContentView();

    @Override
    public void convert(BaseViewHolder holder, IMMessage data, int position, boolean isScrolling) {
        view = holder.getConvertView();
        context = view.getContext();
        message = data;
        // Inflation must come before refresh, which reads the views that inflation finds.
        if (!inflated) {
            inflate();
            inflated = true;
        }
        refresh();
    }

    public IMMessage getMessage() {
        return message;
    }

    public MsgAdapter getMsgAdapter() {
        return (MsgAdapter) getAdapter();
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    /** Middle items show centred, without avatars or bubble background. */
    protected boolean isMiddleItem() {
        return false;
    }

    protected boolean isShowHeadImage() {
        return true;
    }

    protected boolean isNeedShowLeftHeadImage() {
        return isReceivedMessage();
    }

    protected boolean isNeedShowRightHeadImage() {
        return !isReceivedMessage();
    }

    /** The bubble background resource of received messages; 0 or less for none. */
    protected int leftBackground() {
        return 0;
    }

    /** The bubble background resource of sent messages; 0 or less for none. */
    protected int rightBackground() {
        return 0;
    }

    protected int getContentType() {
        return CONTENT_TYPE_FRAME;
    }

    protected void onItemClick() {
    }

    /** Text bubbles offer to copy their text. */
    protected boolean onItemLongClick() {
        // Returning false leaves the long press unconsumed for other message kinds.
        if (message.getMsgType() != MsgTypeEnum.text) {
            return false;
        }
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addItem(context.getString(R.string.copy_has_blank),
                () -> ClipboardUtil.clipboardCopyText(context, message.getContent()));
        dialog.show();
        return true;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) view.findViewById(id);
    }

    /**
     * Skips views that are absent. Each view that is present must already have layout params; they
     * are changed in place and set back so the view lays itself out again.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View each : views) {
            if (each == null) {
                continue;
            }
            ViewGroup.LayoutParams params = each.getLayoutParams();
            params.width = width;
            params.height = height;
            each.setLayoutParams(params);
        }
    }

    private void inflate() {
        timeTextView = findViewById(R.id.message_item_time);
        avatarLeft = findViewById(R.id.message_item_portrait_left);
        avatarRight = findViewById(R.id.message_item_portrait_right);
        avatarVFlagLeft = findViewById(R.id.message_item_v_flag_left);
        nameTextView = findViewById(R.id.message_item_nickname);
        contentLayout = findViewById(R.id.message_item_content_layout);
        contentContainer = findViewById(R.id.message_item_content);
        progressBar = findViewById(R.id.message_item_progress);
        alertButton = findViewById(R.id.message_item_alert);
        tipLayout = findViewById(R.id.message_item_tip_layout);
        tipTextView = findViewById(R.id.message_item_tips);
        tipReportTextView = findViewById(R.id.message_item_tip_report);
        tipProgressBar = findViewById(R.id.message_item_tip_progress);
        tipError = findViewById(R.id.message_item_tip_error);
        // A cell with its own progress bar takes progressBar over in inflateContentView.
        setVisibility(progressBar, View.GONE);
        int contentResId = getContentResId();
        if (contentResId != 0) {
            // Attached to contentContainer, so in inflateContentView the subclass can find the
            // bubble's views through findViewById on the row.
            LayoutInflater.from(context).inflate(contentResId, contentContainer, true);
        }
        inflateContentView();
    }

    private void refresh() {
        // Order matters. Avatars are laid out before setHeadImageView, which loads only a visible
        // avatar. setContent resets the bubble before bindContentView, so a subclass can show its
        // tip line or change the bubble after the reset.
        layoutHeadImages();
        setHeadImageView();
        setNameTextView();
        setTimeTextView();
        setStatus();
        setOnClickListener();
        setContent();
        bindContentView();
    }

    /**
     * The avatar on the sender's side shows when the cell wants it; a received message without
     * its avatar keeps the room, so the bubbles of a group line up.
     */
    private void layoutHeadImages() {
        boolean received = isReceivedMessage();
        boolean withHead = isShowHeadImage() && !isMiddleItem();
        // A received message that has a head gets VISIBLE when the cell wants the left avatar and
        // INVISIBLE otherwise. Sent messages, middle items and cells without heads get GONE.
        setVisibility(avatarLeft, !withHead || !received ? View.GONE
                : isNeedShowLeftHeadImage() ? View.VISIBLE : View.INVISIBLE);
        // The right avatar shows only for a sent, non-middle message whose cell wants it;
        // otherwise it takes no room.
        setVisibility(avatarRight, withHead && !received && isNeedShowRightHeadImage() ? View.VISIBLE : View.GONE);
        // Nothing tells which users carry the badge, so it stays hidden.
        setVisibility(avatarVFlagLeft, View.GONE);
    }

    /** Loads the sender's avatar into the avatar shown. */
    protected void setHeadImageView() {
        ImageView avatar = isReceivedMessage() ? avatarLeft : avatarRight;
        // Checking for VISIBLE keeps the INVISIBLE placeholder of grouped messages from loading
        // anything.
        if (avatar != null && avatar.getVisibility() == View.VISIBLE) {
            Glide.with(context).load(UserInfoHelper.getAvatar(message)).circleCrop().into(avatar);
        }
    }

    private void setNameTextView() {
        if (nameTextView == null) {
            return;
        }
        // Only received messages in a Team session show the sender's name. The name is looked up
        // as a user, so it is the user's name or, failing that, the account.
        if (isReceivedMessage() && !isMiddleItem() && message.getSessionType() == SessionTypeEnum.Team) {
            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setText(UserInfoHelper.getUserTitleName(message.getFromAccount(), SessionTypeEnum.P2P));
        } else {
            nameTextView.setVisibility(View.GONE);
        }
    }

    private void setTimeTextView() {
        if (timeTextView == null) {
            return;
        }
        // The adapter decides this from the whole list and the row only reads the result, so
        // labels follow the list only after the adapter recomputes them.
        if (getMsgAdapter().needShowTime(message)) {
            timeTextView.setVisibility(View.VISIBLE);
            // The pattern gives month, day and 24-hour time, with no year.
            timeTextView.setText(TimeUtil.getDateTimeString(message.getTime(), "MM-dd HH:mm"));
        } else {
            timeTextView.setVisibility(View.GONE);
        }
    }

    /** Shows the send state: a progress bar while sending, the alert when it failed. */
    protected void setStatus() {
        MsgStatusEnum status = message.getStatus();
        // Any other status hides both views.
        setVisibility(progressBar, status == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
        setVisibility(alertButton, status == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
    }

    private void setOnClickListener() {
        // Listeners are set again on every bind. The lambdas read the fields when they fire, not
        // when they are bound.
        View.OnClickListener click = v -> onItemClick();
        if (contentContainer != null) {
            contentContainer.setOnClickListener(click);
        }
        if (tipLayout != null) {
            tipLayout.setOnClickListener(click);
        }
        longClickListener = v -> onItemLongClick();
        if (contentContainer != null) {
            contentContainer.setOnLongClickListener(longClickListener);
        }
        // The session listener is read at bind time, so a listener set later takes effect when the
        // row is next bound.
        SessionEventListener listener = NimUIKitImpl.getSessionListener();
        for (ImageView avatar : new ImageView[]{avatarLeft, avatarRight}) {
            if (avatar == null) {
                continue;
            }
            avatar.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAvatarClicked(context, message);
                }
            });
            avatar.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onAvatarLongClicked(context, message);
                }
                // Consumes the long press only when a listener was there to handle it.
                return listener != null;
            });
        }
    }

    /**
     * Puts the bubble on the sender's side (status views inward of it), or in the middle, and
     * resets what a previous message may have changed: the tip line is hidden, the bubble shown.
     */
    protected void setContent() {
        // The tip views are hidden on every bind because a reused row may have shown them for a
        // middle item; a subclass shows them again in bindContentView.
        setVisibility(tipLayout, View.GONE);
        setVisibility(tipReportTextView, View.GONE);
        setVisibility(tipProgressBar, View.GONE);
        setVisibility(tipError, View.GONE);
        if (contentContainer == null) {
            return;
        }
        contentContainer.setVisibility(View.VISIBLE);
        boolean received = isReceivedMessage();
        if (contentLayout != null) {
            // Removing and re-adding the bubble moves it. Index 0 places it before the status
            // views for received messages; the last index places it after them for sent ones.
            contentLayout.removeView(contentContainer);
            contentLayout.addView(contentContainer, received ? 0 : contentLayout.getChildCount());
            contentLayout.setGravity(isMiddleItem() ? Gravity.CENTER_HORIZONTAL
                    : received ? Gravity.START : Gravity.END);
        }
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.width = getContentType() == CONTENT_TYPE_LINEAR ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentContainer.setLayoutParams(params);
        // Middle items never get a background. A value of 0 or less clears any background left
        // from a previous message.
        int background = isMiddleItem() ? 0 : received ? leftBackground() : rightBackground();
        if (background > 0) {
            contentContainer.setBackgroundResource(background);
        } else {
            contentContainer.setBackground(null);
        }
    }

    /**
     * Tolerates views that a row layout lacks, which findViewById returns as null.
     */
    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
