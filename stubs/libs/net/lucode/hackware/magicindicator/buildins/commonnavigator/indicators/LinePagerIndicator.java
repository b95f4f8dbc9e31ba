/**
 * Stand-in for MagicIndicator's LinePagerIndicator (library not served): a rounded line along the bottom
 * that follows the current title while the pages scroll. Its start and end edges move with their own
 * interpolators, and with several colours it blends from one page's colour to the next.
 * Line sizes are Numbers because the app assigns them both Int and Float pixel values.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the whole title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the title's content, inside its padding. */
    public static final int MODE_WRAP_CONTENT = 1;
    /** The line is lineWidth wide, centred under the title. */
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private Integer[] colors;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private List<PositionData> positions = new ArrayList<>();
    private int position;
    private float positionOffset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = UIUtil.dip2px(context, 3);
        lineWidth = UIUtil.dip2px(context, 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (positions.isEmpty()) {
            return;
        }
        // A position past the last title falls back on the last title here, while the library
        // makes up bounds beyond the ends of the strip for such positions.
        PositionData current = positions.get(Math.min(position, positions.size() - 1));
        PositionData next = positions.get(Math.min(position + 1, positions.size() - 1));
        float left = startOf(current) + (startOf(next) - startOf(current)) * startInterpolator.getInterpolation(positionOffset);
        float right = endOf(current) + (endOf(next) - endOf(current)) * endInterpolator.getInterpolation(positionOffset);
        // The line sits flush with the bottom edge and spans exactly its computed ends; the
        // library's LinePagerIndicator also shifts it by a yOffset and narrows it by an xOffset,
        // neither of which this stub has.
        lineRect.set(left, getHeight() - lineHeight, right, getHeight());
        preparePaint(paint, lineRect);
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    /** Colours the paint for the line about to be drawn in lineRect. */
    protected void preparePaint(Paint paint, RectF lineRect) {
        if (colors == null || colors.length == 0) {
            return;
        }
        int from = colors[position % colors.length];
        int to = colors[(position + 1) % colors.length];
        paint.setColor((Integer) argbEvaluator.evaluate(positionOffset, from, to));
    }

    private float startOf(PositionData data) {
        switch (mode) {
            case MODE_WRAP_CONTENT:
                return data.contentLeft;
            case MODE_EXACTLY:
                return data.horizontalCenter() - lineWidth / 2;
            default:
                return data.left;
        }
    }

    private float endOf(PositionData data) {
        switch (mode) {
            case MODE_WRAP_CONTENT:
                return data.contentRight;
            case MODE_EXACTLY:
                return data.horizontalCenter() + lineWidth / 2;
            default:
                return data.right;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    /** A jump without scrolling (no pager, or a page set directly) moves the line at once; while scrolling the scroll events move it. */
    @Override
    public void onPageSelected(int position) {
        // The library's LinePagerIndicator leaves onPageSelected and onPageScrollStateChanged
        // empty and moves the line only on onPageScrolled, so this jump and the scroll state kept
        // for it exist only in this stub.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            this.position = position;
            this.positionOffset = 0f;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public Number getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(Number lineHeight) {
        this.lineHeight = lineHeight.floatValue();
        invalidate();
    }

    public Number getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(Number lineWidth) {
        this.lineWidth = lineWidth.floatValue();
        invalidate();
    }

    public Number getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(Number roundRadius) {
        this.roundRadius = roundRadius.floatValue();
        invalidate();
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    public Integer[] getColors() {
        return colors;
    }

    /** Lets Kotlin assign the property: {@code colors = arrayOf(a, b)}. */
    public void setColors(Integer[] colors) {
        this.colors = colors;
        invalidate();
    }

    /** {@code setColors(a)} or {@code setColors(a, b, ...)}. */
    public void setColors(Integer color, Integer... moreColors) {
        Integer[] all = new Integer[moreColors.length + 1];
        all[0] = color;
        System.arraycopy(moreColors, 0, all, 1, moreColors.length);
        setColors(all);
    }
}
