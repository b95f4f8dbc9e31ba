package com.rentevio.android.nim.uikit.common.ui.recyclerview.util;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * RecyclerView Item 变更动画相关工具
 */
public class RecyclerViewUtil {

    /**
     * 控制RecycleView单个条目是否支持刷新动画
     * <p>
     * 仅当 ItemAnimator 为 SimpleItemAnimator 时生效。
     *
     * @param recyclerView RecyclerView
     * @param flag         true: 支持item变更动画，false: 不支持
     */
    public static void changeItemAnimation(RecyclerView recyclerView, boolean flag) {
        // Only SimpleItemAnimator exposes the change-animation switch; with any other animator, or
        // none (null fails the instanceof test), this call does nothing.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        //设置是否支持item变更动画
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(flag);
        }
    }
}
