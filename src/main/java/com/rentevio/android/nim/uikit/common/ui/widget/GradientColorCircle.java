/*
 * Draws a filled shape painted with a linear gradient running from the top-left corner to the
 * bottom-right corner. setData stores the colours, alpha and corner radius and invalidates the
 * view. onDraw rebuilds the gradient from the current measured size on every pass, then draws a
 * circle when radius is 0 or a rounded rectangle otherwise.
 */
package com.rentevio.android.nim.uikit.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;

public class GradientColorCircle extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both colours default to opaque white, so a view that was never configured draws a plain
     * white shape.
     */
    private int startColor = 0xFFFFFFFF;
    private int endColor = 0xFFFFFFFF;
    // 画笔透明度(1-100),100表示不透明；传入0时保持不变
    private int alpha = 1;
    //圆角
    private int radius = 0;

    public GradientColorCircle(Context context) {
        this(context, null);
    }

    public GradientColorCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientColorCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public GradientColorCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置渐变色(从左上角(0,0)到右下角(宽,高))、透明度及圆角；
     * radius 为 0 时绘制圆形，否则绘制圆角矩形
     */
    public void setData(@ColorInt int startColor, @ColorInt int endColor, int alpha, int radius) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.paint.setStyle(Paint.Style.FILL);
        if (alpha != 0) {
            this.alpha = alpha;
            // Converts the 1-100 percentage to the paint's 0-255 range using integer math; for
            // example, 50 gives 12750 / 100 = 127.
            this.paint.setAlpha(alpha * 255 / 100);
        }
        this.radius = radius;
        invalidate();
    }

    public void setMarginPx(int left, int top, int right, int bottom) {
        // The layout params must be MarginLayoutParams or the cast throws. Setting them back makes
        // the new margins take effect on the next layout.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Within the view the gradient runs once from the start colour to the end colour along the
        // diagonal; MIRROR only affects points beyond that line.
        LinearGradient linearGradient = new LinearGradient(0, 0,
                getMeasuredWidth(),
                getMeasuredHeight(),
                startColor,
                endColor, Shader.TileMode.MIRROR);
        paint.setShader(linearGradient);
        if (radius == 0) {
            // The circle is centred but sized by the width alone, so in a view taller than it is
            // wide it leaves empty space above and below.
            canvas.drawCircle(getMeasuredWidth() / 2f,
                    getMeasuredHeight() / 2f,
                    getMeasuredWidth() / 2, paint);
        } else {
            canvas.drawRoundRect(0, 0, (float) getMeasuredWidth(), getMeasuredHeight(), radius, radius, paint);
        }
    }
}
