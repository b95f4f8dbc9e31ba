/*
 * Implements the picture picker's ImageEngine with Glide, as one shared instance. Thumbnails are
 * decoded at fixed square sizes and center-cropped, and GIFs load as animations. Previews load a
 * full bitmap into a custom target, which toggles the loading indicator through the optional
 * callback and then hands the bitmap to either the long-image view or the plain ImageView
 * depending on its proportions. Both preview overloads go through loadPreview, one with the
 * callback and one with null.
 */
package com.rentevio.android.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * The picture picker's image loading, done by Glide. Grid and folder thumbnails are small square
 * crops; a previewed picture much taller than wide goes to the picker's long-image view, which
 * can be scrolled and zoomed, the others to the plain image view.
 */
public class GlideEngine implements ImageEngine {

    /**
     * The thumbnails are decoded at these pixel sizes, so a grid or folder cell never holds a
     * full-resolution bitmap.
     */
    private static final int GRID_SIZE = 200;
    private static final int FOLDER_SIZE = 180;

    /**
     * Built eagerly and holding no state, so one instance serves every picker screen; all
     * per-request state lives in the targets.
     */
    private static final GlideEngine instance = new GlideEngine();

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        return instance;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        loadPreview(context, url, imageView, longImageView, callback);
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView) {
        loadPreview(context, url, imageView, longImageView, null);
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // asBitmap makes an animated image show only its first frame in the folder list.
        Glide.with(context).asBitmap().load(url).override(FOLDER_SIZE, FOLDER_SIZE).centerCrop().into(imageView);
    }

    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Without asBitmap, Glide decodes a GIF as an animated drawable, so a grid cell can
        // animate at 200 by 200.
        Glide.with(context).load(url).override(GRID_SIZE, GRID_SIZE).centerCrop().into(imageView);
    }

    /** Loads the whole picture, then shows it in the view that suits its shape. */
    private void loadPreview(Context context, String url, ImageView imageView,
                             SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // A CustomViewTarget bound to the ImageView lets Glide cancel the request when that view
        // is reused for another url or detached.
        Glide.with(context).asBitmap().load(url).into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
            @Override
            protected void onResourceLoading(@Nullable Drawable placeholder) {
                if (callback != null) callback.onShowLoading();
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) callback.onHideLoading();
                // Without a long-image view, every picture goes to the ImageView. Otherwise
                // MediaUtils.isLongImg decides from the decoded width and height.
                boolean isLong = longImageView != null && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                if (isLong) {
                    longImageView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    // Quick scale and zoom allow moving through a tall picture, and center crop as
                    // the minimum scale fills the view. The initial state passed is scale 0,
                    // center (0, 0) and orientation 0.
                    longImageView.setQuickScaleEnabled(true);
                    longImageView.setZoomEnabled(true);
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    longImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                    longImageView.setImage(ImageSource.cachedBitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
                } else {
                    // Each branch hides the other view, because the same pair of views is reused
                    // for pictures of both shapes.
                    if (longImageView != null) longImageView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load only hides the indicator, and the views keep what they showed
                // before.
                if (callback != null) callback.onHideLoading();
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
