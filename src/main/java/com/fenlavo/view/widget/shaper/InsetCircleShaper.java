/*
 * Draws a gradient-filled circle inset from the view edge by the shadow extent. layoutShape first
 * lets GradientShaper build the gradient, then sets the centre and radii. drawShape paints
 * shadowPaint and ringPaint on a circle one pixel smaller than the fill, so their opposed shadows
 * fall around it. It then paints the fill and, if enabled, the stroke on top.
 */
package com.fenlavo.view.widget.shaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;

public class InsetCircleShaper extends GradientShaper {

    protected int centerX;
    protected int centerY;
    protected int outerRadius;
    protected int fillRadius;
    protected int shadowCircleRadius;

    public InsetCircleShaper(
            ShaperView shaperView,
            Context context,
            TypedArray attributes
    ) {
        super(shaperView, context, attributes);
    }

    @Override
    protected void drawShape(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, shadowCircleRadius, shadowPaint);
        canvas.drawCircle(centerX, centerY, shadowCircleRadius, ringPaint);
        canvas.drawCircle(centerX, centerY, fillRadius, fillPaint);

        if (isStrokeEnabled()) {
            canvas.drawCircle(centerX, centerY, fillRadius, strokePaint);
        }
    }

    @Override
    protected void layoutShape(int w, int h, int oldw, int oldh) {
        // Must run first, because it sets the gradient bounds and the fill shader that drawShape
        // relies on.
        super.layoutShape(w, h, oldw, oldh);

        final int shadowSize = (int) Math.max(
                getShadowExtentX(),
                getShadowExtentY()
        );

        centerX = w / 2;
        centerY = h / 2;
        outerRadius = Math.min(w, h) / 2;

        // For a 100x100 view with shadow extent 10: shadowCircleRadius 39, fillRadius 40.
        shadowCircleRadius = outerRadius - shadowSize - 1;
        fillRadius = outerRadius - shadowSize;
    }
}
