/*
 * A popup with camera, gallery and background buttons, shown above an anchor view. init inflates
 * the layout and, when a custom callback exists, tints the three button circles. It wires each
 * button to the listener followed by dismiss, and measures the content once so the show methods
 * can place the popup by its size. Opening slides the buttons up and rotates the anchor given to
 * showUp2 to 135 degrees. dismiss reverses both and closes the window only when the rotation
 * finishes.
 */
package com.rentevio.android.nim.uikit.common.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rentevio.android.R;
import com.rentevio.android.nim.uikit.api.NimUIKit;
import com.rentevio.android.nim.uikit.common.util.sys.ScreenUtil;

/**
 * 交互面板 - More 弹窗
 */
public class InputPanelMorePopupWindow extends PopupWindow {

    private final Context context;

    private int popupHeight;
    private int popupWidth;

    private View btn_camera, btn_gallery, btn_background;

    /**
     * May be null; a click then only closes the popup.
     */
    private OnItemClickListener onItemClickListener;

    public InputPanelMorePopupWindow(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        final View view = LayoutInflater.from(this.context).inflate(R.layout.pop_window_input_panel_more, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touch enabled, so a touch outside the popup closes it. The
        // transparent background leaves the layout's own look unchanged.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);

        // The callback's first two background colours become each circle's gradient, so the list
        // needs at least two entries. An alpha of 0 keeps the paint's alpha, and a radius of 0
        // draws circles.
        if (NimUIKit.getOptions().customCallback != null) {
            ((GradientColorCircle) view.findViewById(R.id.btn_camera_bg)).setData(NimUIKit.getOptions().customCallback.getBackgroundColor().get(0), NimUIKit.getOptions().customCallback.getBackgroundColor().get(1), 0, 0);
            ((GradientColorCircle) view.findViewById(R.id.btn_gallery_bg)).setData(NimUIKit.getOptions().customCallback.getBackgroundColor().get(0), NimUIKit.getOptions().customCallback.getBackgroundColor().get(1), 0, 0);
            ((GradientColorCircle) view.findViewById(R.id.btn_background_bg)).setData(NimUIKit.getOptions().customCallback.getBackgroundColor().get(0), NimUIKit.getOptions().customCallback.getBackgroundColor().get(1), 0, 0);
        }
        btn_camera = view.findViewById(R.id.btn_camera);
        btn_camera.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.camera();
            }
            // This goes through the overridden dismiss, so the closing animation plays before the
            // window goes away.
            dismiss();
        });
        btn_gallery = view.findViewById(R.id.btn_gallery);
        btn_gallery.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.gallery();
            }
            dismiss();
        });
        btn_background = view.findViewById(R.id.btn_background);
        btn_background.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.background();
            }
            dismiss();
        });

        // Measuring before the view is attached gives its natural size, which showUp and showUp2
        // use as placement offsets.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.popupHeight = view.getMeasuredHeight();
        this.popupWidth = view.getMeasuredWidth();
    }

    public void showUp(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Puts the popup's bottom at the anchor's top, centred on the anchor's left edge. For
        // example, an anchor at (400, 1500) and a 200x300 popup give the position (300, 1200).
        this.showAtLocation(parent, Gravity.NO_GRAVITY, (location[0] - popupWidth / 2), location[1] - popupHeight);
        show();
    }

    public void showUp2(View parent) {
        // The anchor is stored so show and dismiss can rotate it; showUp does not set it, so
        // showUp rotates whatever anchor was stored earlier, if any.
        view = parent;
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Centres the popup on the anchor's middle instead. A 100-wide anchor at x=400 with a
        // 200-wide popup gives x = 400 + 50 - 100 = 350.
        this.showAtLocation(parent, Gravity.NO_GRAVITY, (location[0] + parent.getWidth() / 2 - popupWidth / 2), location[1] - popupHeight);
        show();
    }

    private void show() {
        // Over 300 ms, the anchor turns from 0 to 135 degrees while the three buttons slide up to
        // their laid-out positions from 162, 134 and 58 dp below.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 135);
        anim.setDuration(300);
        anim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (view != null) {
                view.setRotation(value);
            }
        });
        anim.start();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(btn_camera, "translationY", ScreenUtil.dip2px(162),0);
        animator1.setDuration(300);
        animator1.start();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(btn_gallery, "translationY", ScreenUtil.dip2px(134),0);
        animator2.setDuration(300);
        animator2.start();
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(btn_background, "translationY", ScreenUtil.dip2px(58),0);
        animator3.setDuration(300);
        animator3.start();
    }

    // 弹窗展开/收起时随之旋转的锚点View
    private View view;

    @Override
    public void dismiss() {
        // Reverses the opening motion: the buttons slide back down by the same dp distances while
        // the anchor turns from 135 back to 0.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(btn_camera, "translationY", 0, ScreenUtil.dip2px(162));
        animator1.setDuration(300);
        animator1.start();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(btn_gallery, "translationY", 0, ScreenUtil.dip2px(134));
        animator2.setDuration(300);
        animator2.start();
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(btn_background, "translationY", 0, ScreenUtil.dip2px(58));
        animator3.setDuration(300);
        animator3.start();

        ValueAnimator anim = ValueAnimator.ofFloat(135,0);
        anim.setDuration(300);
        anim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (view != null) {
                view.setRotation(value);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The window is closed only here, once the rotation ends, so the slide-out is
                // visible. Calling super avoids re-entering this override.
                InputPanelMorePopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives taps on the three buttons; dismiss follows each call.
     */
    public interface OnItemClickListener {
        void camera();

        void gallery();

        void background();
    }
}
