/*
 * Renders an image message as a thumbnail and opens the full-picture viewer with that message when
 * tapped.
 */
package com.rentevio.android.nim.uikit.business.session.viewholder;

import com.rentevio.android.R;
import com.rentevio.android.nim.uikit.business.session.activity.WatchMessagePictureActivity;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderPicture extends MsgViewHolderThumbBase {

    public MsgViewHolderPicture(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void onItemClick() {
        WatchMessagePictureActivity.start(context, message);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_picture;
    }

    /**
     * Returns the path unchanged, so the source image file itself serves as the thumbnail.
     */
    @Override
    protected String thumbFromSourceFile(String path) {
        return path;
    }

}
