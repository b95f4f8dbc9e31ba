/*
 * Turns the picture selector's result into files. onActivityResult drops results for other request
 * codes, cancelled picks and empty data. It then reads every picked LocalMedia and calls the
 * subclass's onPicked once per usable path. multiSelect is only stored and exposed for callers.
 */
package com.rentevio.android.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

/**
 * An action that has the user pick images with the picture selector (started by the subclass's
 * onClick with makeRequestCode(PICK_IMAGE)) and hands each picked file to onPicked.
 */
public abstract class PickImageAction extends BaseAction {

    protected static final int PICK_IMAGE = 4;

    private final boolean multiSelect;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    protected abstract void onPicked(File file);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MessageFragment forwards the request code masked to its low 8 bits, so PICK_IMAGE (4) is
        // compared in that masked form.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<LocalMedia> picked = PictureSelector.obtainMultipleResult(data);
        for (LocalMedia media : picked) {
            // The real path is preferred; a media whose paths are both empty is skipped rather
            // than passed on as an empty file.
            String path = !TextUtils.isEmpty(media.getRealPath()) ? media.getRealPath() : media.getPath();
            if (!TextUtils.isEmpty(path)) {
                onPicked(new File(path));
            }
        }
    }
}
