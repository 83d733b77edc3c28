/*
 * Base for shapes filled with a two-colour linear gradient. The gradient runs corner to corner
 * across the area left inside the shadow extent and can be rotated by a configured angle.
 * layoutShape builds the gradient from the current checked state. updateCheckFraction rebuilds it
 * with colours blended by the check fraction and scales the shadow by the same fraction. Shadows
 * are set on two paints: shadowPaint with the configured offset and ringPaint with the opposite
 * offset and a second colour. The press and colour animators share one animator field, so creating
 * either one cancels whichever is running.
 */
package com.fenlavo.view.widget.shaper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import androidx.annotation.NonNull;
import lib.widget.core.ColorResources;
import lib.widget.core.ShaperStyleable;

public abstract class GradientShaper extends CheckableShapeDelegate {

    protected float startX;
    protected float startY;
    protected float endX;
    protected float endY;

    protected Paint ringPaint;
    protected int secondShadowColor;

    protected float gradientAngle;
    protected ValueAnimator animator;

    protected Matrix gradientMatrix = new Matrix();

    public GradientShaper(
            ShaperView shaperView,
            Context context,
            TypedArray attributes
    ) {
        super(shaperView, context, attributes);

        // Set after the superclass constructor returns, so any value assigned during that
        // constructor is replaced with true.
        shadowEnabled = true;
    }

    @Override
    protected void layoutShape(int w, int h, int oldw, int oldh) {
        final float shadowExtentX = getShadowExtentX();
        final float shadowExtentY = getShadowExtentY();

        // The gradient spans the view minus the shadow extent on each side; for a 100x80 view with
        // extents 8 and 6 it runs from (8,6) to (92,74).
        startX = shadowExtentX;
        startY = shadowExtentY;
        endX = view.getWidth() - shadowExtentX;
        endY = view.getHeight() - shadowExtentY;

        // Checked puts the unchecked colour at the start and the checked colour at the end, and
        // unchecked swaps them; these are the same pairs updateCheckFraction uses as its target
        // colours.
        final int startColor = isChecked() ? uncheckedColor : checkedColor;
        final int endColor = isChecked() ? checkedColor : uncheckedColor;

        // set linear gradient
        final LinearGradient linearGradient = new LinearGradient(
                startX,
                startY,
                endX,
                endY,
                startColor,
                endColor,
                Shader.TileMode.MIRROR);

        // rotate gradient
        if (gradientAngle != -1f) {
            // A gradientAngle of -1 is the default from readAttributes and means no rotation.
            // Matrix.setRotate turns the gradient about the origin, the view's top-left corner,
            // not about its centre.
            gradientMatrix.setRotate(gradientAngle);
            linearGradient.setLocalMatrix(gradientMatrix);
        }

        fillPaint.setShader(linearGradient);
    }

    /**
     * Create animator that fades the shadow out
     *
     * @return Shadow animator
     */
    @Override
    @NonNull
    protected ValueAnimator createPressColorAnimator() {
        // The animator field is shared with createColorAnimator, so any running animation is
        // cancelled before the field is replaced.
        cancelColorAnimator();

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(getColorDuration());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                // The fraction is inverted, so the shadow starts at full size and shrinks to
                // nothing as the press animation ends.
                final float progress = 1f - animator.getAnimatedFraction();
                applyAnimationProgress(progress);
            }
        });

        return animator;
    }

    /**
     * Scales blur radius and both offsets together; with radius 8, dx 2 and dy 4, a progress of
     * 0.5 gives 4, 1 and 2.
     */
    protected void applyAnimationProgress(float animationProgress) {
        setShadow(
                shadowRadius * animationProgress,
                shadowDx * animationProgress,
                shadowDy * animationProgress
        );
    }

    @Override
    protected void cancelColorAnimator() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void updateCheckFraction(float fraction) {
        // Each from and to pair is chosen so that the to colours match the pair layoutShape uses
        // for the current checked state, and the from colours match the pair for the opposite
        // state.
        final int startColorFrom = isChecked() ? checkedColor : uncheckedColor;
        final int startColorTo = isChecked() ? uncheckedColor : checkedColor;
        final int startColorResult = evaluateColor(fraction, startColorFrom, startColorTo);

        final int endColorFrom = isChecked() ? uncheckedColor : checkedColor;
        final int endColorTo = isChecked() ? checkedColor : uncheckedColor;
        final int endColorResult = evaluateColor(fraction, endColorFrom, endColorTo);

        final LinearGradient gradient = new LinearGradient(
                startX,
                startY,
                endX,
                endY,
                startColorResult,
                endColorResult,
                Shader.TileMode.MIRROR
        );

        if (gradientAngle != -1) {
            gradientMatrix.setRotate(gradientAngle);
            gradient.setLocalMatrix(gradientMatrix);
        }

        fillPaint.setShader(gradient);

        // The shadow also scales with the check fraction, using the same scaling as the colour
        // animators.
        applyAnimationProgress(fraction);

        // The raw fraction is passed on to the view.
        view.setCheckFraction(fraction);
    }

    @Override
    public void setShadow(float radius, float dx, float dy) {
        shadowPaint.setShadowLayer(radius, dx, dy, shadowColor);
        // ringPaint gets the negated offsets and the second shadow colour, so its shadow falls on
        // the side opposite shadowPaint's. ringPaint is created in initPaints, so this must not
        // run before that.
        ringPaint.setShadowLayer(radius, -dx, -dy, secondShadowColor);
    }

    @Override
    protected float getShadowExtentX() {
        // Extent is blur radius plus the size of the offset, whatever its sign; radius 6 with dx
        // -2 gives 8.
        return shadowRadius + Math.abs(shadowDx);
    }

    @Override
    protected float getShadowExtentY() {
        return shadowRadius + Math.abs(shadowDy);
    }

    @Override
    protected int getRadiusDuration() {
        return 200;
    }

    @Override
    protected ValueAnimator createColorAnimator() {
        cancelColorAnimator();

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(getColorDuration());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                // Not inverted, unlike the press animator, so the shadow grows from nothing to
                // full size.
                final float progress = animator.getAnimatedFraction();
                applyAnimationProgress(progress);
            }
        });

        return animator;
    }

    @Override
    protected void readAttributes(Context context, TypedArray attributes) {
        super.readAttributes(context, attributes);

        final Resources resources = context.getResources();

        // When the attribute is absent, -1 is returned; layoutShape and updateCheckFraction treat
        // that value as no rotation.
        gradientAngle = attributes.getFloat(
                ShaperStyleable.gradientAngle,
                -1f
        );

        secondShadowColor = attributes.getColor(
                ShaperStyleable.secondShadowColor,
                resources.getColor(ColorResources.secondShadowColor)
        );
    }

    @Override
    protected void initPaints() {
        super.initPaints();

        // Created after super.initPaints, so the base class's paints exist before the ring paint
        // is added.
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
}
