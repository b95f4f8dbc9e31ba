/*
 * Shows one image as a feed page, with a progress spinner over it while the image loads. initView
 * builds a center-cropped ImageView and a centered spinner. notifyDataChanged passes data.show to
 * the supplied loader, and the load callbacks toggle the spinner, display the ready drawable and
 * start it if it is animatable. The show, hide and destroy hooks do nothing here.
 */
package com.rentevio.android.ui.activity.feed.imagewatcher;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rentevio.android.utils.ScreenUtils;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class FeedImage extends FeedView {


    public ImageView imageView;
    public ProgressBar progressBar;

    public FeedImage(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
        // The spinner is a fixed 40dp square centered by gravity; it is added after the image, so
        // the FrameLayout draws it on top.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.INSTANCE.dpToPx(40), ScreenUtils.INSTANCE.dpToPx(40));
        layoutParams.gravity = Gravity.CENTER;
        progressBar = new ProgressBar(getContext());
        addView(progressBar, layoutParams);
    }

    @Override
    public List<View> getCanNotTouchViews() {
        // A new empty list on every call: no view is reported for this page.
        return new ArrayList<>();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide(boolean needAnimate) {

    }

    @Override
    public void onDestroyView() {

    }


    @Override
    public void notifyDataChanged(@NotNull FeedWatcher.FeedData data, FeedWatcher.Loader loader, FeedWatcher.LoadCallback loadCallback) {
        // Only a successful load is forwarded to the caller's loadCallback; load start and failure
        // just show or hide the spinner.
        loader.load(getContext(), data.show, new FeedWatcher.LoadCallback() {
            @Override
            public void onResourceReady(@Nullable Drawable resource) {
                progressBar.setVisibility(GONE);
                loadCallback.onResourceReady(resource);
                imageView.setImageDrawable(resource);
                // A listener is added on every ready callback; each one stops whatever drawable
                // the view holds when it detaches.
                imageView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        Drawable drawable = imageView.getDrawable();
                        if (drawable instanceof Animatable) {
                            ((Animatable) drawable).stop();
                        }
                    }
                });
                // The drawable is read back from the view, and start is skipped when it is already
                // running, so a running animation is not restarted.
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof Animatable) {
                    Animatable animatable = ((Animatable) drawable);
                    if (!animatable.isRunning()) {
                        animatable.start();
                    }
                }
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                progressBar.setVisibility(VISIBLE);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                progressBar.setVisibility(GONE);
            }
        });
    }
}
