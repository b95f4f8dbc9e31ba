/**
 * Stand-in for LineGradientPagerIndicator, which only the fork of MagicIndicator the app used has
 * (library not served): a LinePagerIndicator whose line is painted as a left-to-right gradient through
 * all its colours.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class LineGradientPagerIndicator extends LinePagerIndicator {
    public LineGradientPagerIndicator(Context context) {
        super(context);
    }

    @Override
    protected void preparePaint(Paint paint, RectF lineRect) {
        Integer[] colors = getColors();
        if (colors == null || colors.length == 0) {
            return;
        }
        if (colors.length == 1) {
            paint.setShader(null);
            paint.setColor(colors[0]);
            return;
        }
        int[] gradient = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            gradient[i] = colors[i];
        }
        paint.setShader(new LinearGradient(lineRect.left, 0, lineRect.right, 0, gradient, null, Shader.TileMode.CLAMP));
    }
}
