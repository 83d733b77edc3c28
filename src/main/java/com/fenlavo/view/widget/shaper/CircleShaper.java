/*
 * Draws a circular checkable shape centred in the view. Its geometry is recomputed on every size
 * change. layoutShape derives the centre and radii from the view size and the shadow extent.
 * drawShape then paints the shadow, an outline ring that grows with the animation progress, the
 * fill, and an optional stroke, in that order.
 */
package com.fenlavo.view.widget.shaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;

public class CircleShaper extends CheckableShapeDelegate {

    protected int centerX;
    protected int centerY;
    protected int outerRadius;
    protected int innerRadius;

    protected int shadowCircleRadius;
    protected int shadowSize;

    public CircleShaper(
            ShaperView shaperView,
            Context context,
            TypedArray attributes
    ) {
        super(shaperView, context, attributes);
    }

    @Override
    protected void drawShape(Canvas canvas) {
        outlinePaint.setStrokeWidth(progress);

        if (isShadowEnabled()) {
            canvas.drawCircle(centerX, centerY, shadowCircleRadius, shadowPaint);
        }

        // The stroke is centred on its radius and is progress wide, so its inner edge sits on the
        // fill edge and the ring grows outward; with innerRadius 34 and progress 6 the ring covers
        // radii 34 to 40.
        canvas.drawCircle(centerX, centerY, innerRadius + progress / 2f, outlinePaint);
        canvas.drawCircle(centerX, centerY, innerRadius, fillPaint);

        if (isStrokeEnabled()) {
            canvas.drawCircle(centerX, centerY, innerRadius, strokePaint);
        }
    }

    @Override
    protected void layoutShape(int w, int h, int oldw, int oldh) {
        // The larger of the two shadow extents is truncated to whole pixels, so an extent of 6.8
        // becomes 6.
        shadowSize = (int) Math.max(getShadowExtentX(), getShadowExtentY());

        centerX = w / 2;
        centerY = h / 2;

        // For a 100x80 view with shadowSize 6: outerRadius 40, innerRadius 34, shadowCircleRadius
        // 33.
        outerRadius = Math.min(w, h) / 2;
        innerRadius = outerRadius - shadowSize;

        shadowCircleRadius = outerRadius - shadowSize - 1;
    }
}
