package com.rentevio.android.utils;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Constants that read more easily in Java.
 */
public class JavaUtil {

    /** Drag directions for reordering items in a grid: up, down, left and right. */
    public static final int itemTouchHelperDragFlags =
            ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
}
