/*
 * Draws a rounded rectangle inset from every view edge by the delegate's radius, with corner
 * radius paddingExtra. drawShape paints an optional shadow on a rectangle one pixel smaller on
 * each side. It then paints an outline stroke that grows with the animation progress, the fill,
 * and an optional stroke. These last three share one rectangle, so the fill covers the inner half
 * of the outline.
 */
package com.fenlavo.view.widget.shaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;

public class ThickRoundRectShaper extends CheckableShapeDelegate {

    private RectF rect = new RectF();
    private RectF insetRect = new RectF();

    protected float rectLeft;
    protected float rectTop;
    protected float rectRight;
    protected float rectBottom;

    public ThickRoundRectShaper(
            ShaperView shaperView,
            Context context,
            TypedArray attributes
    ) {
        super(shaperView, context, attributes);
    }

    @Override
    public void drawShape(Canvas canvas) {
        // A stroke is centred on the path, so a width of twice the progress extends progress
        // pixels beyond the fill edge; progress 5 gives width 10, 5 outside.
        outlinePaint.setStrokeWidth(progress * 2);

        if (isShadowEnabled()) {
            canvas.drawRoundRect(insetRect, paddingExtra, paddingExtra, shadowPaint);
        }

        canvas.drawRoundRect(rect, paddingExtra, paddingExtra, outlinePaint);
        canvas.drawRoundRect(rect, paddingExtra, paddingExtra, fillPaint);

        if (isStrokeEnabled()) {
            canvas.drawRoundRect(rect, paddingExtra, paddingExtra, strokePaint);
        }
    }

    @Override
    public void layoutShape(int w, int h, int oldw, int oldh) {
        // The inset comes from radius, which ShaperView.setPressedFocus sets; a 100x60 view with
        // radius 8 gives the rectangle (8,8,92,52).
        rectLeft = radius;
        rectTop = radius;
        rectRight = view.getWidth() - radius;
        rectBottom = view.getHeight() - radius;

        insetRect.set(
                rectLeft + 1f,
                rectTop + 1f,
                rectRight - 1f,
                rectBottom - 1f
        );

        rect.set(rectLeft, rectTop, rectRight, rectBottom);
    }
}
