/*
 * Draws a gradient-filled rounded rectangle with corner radius paddingExtra. The fill rectangle is
 * exactly the gradient's start and end bounds from GradientShaper.layoutShape. The shadow and ring
 * rectangles sit one pixel inside it on every side and are drawn first, so the fill is painted
 * over them.
 */
package com.fenlavo.view.widget.shaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;

public class RoundRectShaper extends GradientShaper {

    private RectF rect = new RectF();
    private RectF insetRect = new RectF();

    public RoundRectShaper(
            ShaperView shaperView,
            Context context,
            TypedArray attributes
    ) {
        super(shaperView, context, attributes);
    }

    @Override
    protected void drawShape(Canvas canvas) {
        canvas.drawRoundRect(insetRect, paddingExtra, paddingExtra, shadowPaint);
        canvas.drawRoundRect(insetRect, paddingExtra, paddingExtra, ringPaint);
        canvas.drawRoundRect(rect, paddingExtra, paddingExtra, fillPaint);

        if (isStrokeEnabled()) {
            canvas.drawRoundRect(rect, paddingExtra, paddingExtra, strokePaint);
        }
    }

    @Override
    protected void layoutShape(int w, int h, int oldw, int oldh) {
        // Runs first so startX, startY, endX and endY are up to date before the rectangles are
        // built from them.
        super.layoutShape(w, h, oldw, oldh);

        insetRect.set(
                startX + 1f,
                startY + 1f,
                endX - 1f,
                endY - 1f
        );

        rect.set(startX, startY, endX, endY);
    }
}
