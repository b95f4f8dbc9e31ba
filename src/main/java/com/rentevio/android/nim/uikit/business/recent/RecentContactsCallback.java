/*
 * Two digest hooks, one for tip messages and one for attachments. RecentViewHolder uses the
 * adapter as this callback when the adapter implements it, and otherwise uses one that returns
 * null for both.
 */
package com.rentevio.android.nim.uikit.business.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * What the host of a recent contacts list says about its rows: digests of its own for some
 * messages. A null digest leaves the row to the RecentCustomization's default digest.
 */
public interface RecentContactsCallback {

    String getDigestOfTipMsg(RecentContact recent);

    String getDigestOfAttachment(RecentContact recent, MsgAttachment attachment);
}
