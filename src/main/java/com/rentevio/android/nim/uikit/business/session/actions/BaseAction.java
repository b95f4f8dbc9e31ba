/*
 * Holds an action's icon and title ids and, once the chat screen sets them, its container and menu
 * index. The container supplies the activity, account, session type and the proxy that sends
 * messages, so those getters and sendMessage need setContainer first. Only getActivity tolerates a
 * missing container.
 */
package com.rentevio.android.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.rentevio.android.nim.uikit.business.session.module.Container;

/**
 * An action of the chat input panel's "more" menu, such as taking a photo. The chat screen gives
 * it the screen's container and its index in the menu; results of activities it starts with
 * makeRequestCode come back to its onActivityResult.
 */
public abstract class BaseAction {

    private final int iconResId;
    private final int titleId;
    private Container container;
    private int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public Activity getActivity() {
        return container == null ? null : container.activity;
    }

    public String getAccount() {
        return container.account;
    }

    public SessionTypeEnum getSessionType() {
        return container.sessionType;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Sends the message in the chat this action belongs to. */
    protected void sendMessage(IMMessage message) {
        container.proxy.sendMessage(message);
    }

    /** A request code that brings the result back to this action (requestCode: 0 to 255). */
    protected int makeRequestCode(int requestCode) {
        // The index plus one fills the bits from 8 upward, and the request code keeps only its low
        // eight bits. So index 2 with code 5 gives 773, and a code of 300 is cut to 44.
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    /** The action index of a request code made by makeRequestCode, or -1. */
    public static int actionIndex(int requestCode) {
        // Undoes makeRequestCode: 773 >> 8 is 3, giving index 2; any code below 256 gives -1.
        return (requestCode >> 8) - 1;
    }
}
