/*
 * Shows a chat background image through Glide, sized to the view's measured bounds. setData stores
 * the source, a GIF flag and a message type, then posts refreshImage. onMeasure also calls
 * refreshImage, so a load can start as soon as a size is known. refreshImage skips a uri it has
 * already loaded, reads the file's pixel size to choose between cropping and centering inside, and
 * builds matching Glide options.
 */
package com.rentevio.android.nim.uikit.common.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatBackgroundImageView extends ImageView {

    private String uri;
    /**
     * Uri of the last load that was started. While uri equals it, refreshImage returns early, so
     * repeated measure passes do not reload the same image, and a size change alone does not
     * reload it either.
     */
    private String lastUri;
    private boolean gif;
    private int messageType;

    public ChatBackgroundImageView(Context context) {
        this(context, null);
    }

    public ChatBackgroundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ChatBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        refreshImage();
    }

    /**
     * Posting runs refreshImage later on the view's UI thread instead of inside the caller.
     */
    public synchronized void setData(String uri, boolean gif, int messageType) {
        this.uri = uri;
        this.gif = gif;
        this.messageType = messageType;
        post(this::refreshImage);
    }

    private void refreshImage() {
        // An empty uri is still handed to Glide so the view's previous image is cleared; lastUri
        // is reset so the next non-empty uri loads again.
        if (TextUtils.isEmpty(this.uri)) {
            lastUri = null;
            Glide.with(getContext()).load(this.uri).into(this);
            return;
        }
        if (TextUtils.equals(lastUri, uri)) {
            return;
        }
        lastUri = uri;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the bounds are decoded, so no pixel memory is allocated; outWidth and outHeight
        // receive the image's size.
        BitmapFactory.decodeFile(this.uri, options);
        //图片比容器更"高"时裁剪，否则居中缩放
        boolean crop = (options.outHeight * 1.0 / options.outWidth) > (getMeasuredHeight() * 1.0 / getMeasuredWidth());
        // For a 1000x2000 image in a 1080x1920 view, 2.0 is greater than about 1.78, so the image
        // is center-cropped. A 2000x1000 image gives 0.5 and is shown center-inside.
        ScaleType resScaleType = crop ? ScaleType.CENTER_CROP : ScaleType.CENTER_INSIDE;

        // Message types 10 and 110 are cropped whatever the size comparison gave.
        if (10 == messageType || 110 == messageType) {
            resScaleType = ScaleType.CENTER_CROP;
        }

        String uri = TextUtils.isEmpty(this.uri) ? "" : this.uri;
        boolean localImage = uri.startsWith("/");
        uri = uri.startsWith("/") ? Uri.fromFile(new File(uri)).toString() : uri;
        // A GIF is detected from the flag or from ".gif" anywhere in the uri, ignoring case.
        boolean gif = this.gif || uri.toLowerCase().contains(".gif");
        RequestOptions options1 = new RequestOptions();
        //按控件尺寸加载图片
        options1.override(getMeasuredWidth(), getMeasuredHeight());
        if (gif) {
            //gif缓存解码后的资源
            options1.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        } else if (localImage) {
            // Local non-GIF files are read from their path on each load and not copied into
            // Glide's disk cache.
            options1.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        List<Transformation<Bitmap>> transformations = new ArrayList<>();
        if (ScaleType.CENTER_CROP == resScaleType) {
            transformations.add(new CenterCrop());
        } else if (ScaleType.CENTER_INSIDE == resScaleType) {
            transformations.add(new CenterInside());
        } else if (ScaleType.FIT_CENTER == resScaleType) {
            transformations.add(new FitCenter());
        }

        // The chosen scale type is applied as a Glide transformation, so the bitmap itself is
        // cropped or fitted to the override size.
        options1.transform(new MultiTransformation(transformations));

        if (gif) {
            Glide.with(getContext()).asGif().load(uri)
                    .apply(options1).into(ChatBackgroundImageView.this);
        } else {
            // The current drawable serves as placeholder and animation is off, so the old
            // background stays visible until the new one replaces it without a fade.
            Glide.with(getContext()).load(uri).apply(options1)
                    .dontAnimate().placeholder(ChatBackgroundImageView.this.getDrawable())
                    .into(ChatBackgroundImageView.this);
        }
    }
}
