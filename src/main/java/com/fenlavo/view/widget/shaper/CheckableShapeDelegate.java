/*
 * Holds the drawing state and touch animations behind a checkable shaped view, while subclasses
 * supply layoutShape and drawShape. It owns four paints, the color and size animators, and the
 * checked, pressed and click-timing state. The constructor reads styled attributes, builds the
 * paints, sets padding and shadow, then creates two animators for the view's animationProgress
 * property. Touch events go through handleTouchEvent into press, unpress and click animations. A
 * click either toggles the checked state, animating fillPaint's color and the view's check
 * fraction, or calls the click listener, subject to clickInterval; a pulse animator can feed
 * gradient progress to a listener.
 */
package com.fenlavo.view.widget.shaper;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import lib.widget.core.ColorResources;
import lib.widget.core.DimenResources;
import lib.widget.core.ShaperStyleable;
import app.view.util.SimpleAnimatorListener;

public abstract class CheckableShapeDelegate {

    /**
     * Shared by every instance; ArgbEvaluator blends two ARGB colors channel by channel for a
     * given fraction.
     */
    protected static final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    protected ShaperView view;

    /**
     * fillPaint's color is what every color animator and the check fraction update write.
     * outlinePaint's stroke width follows radius through setRadius.
     */
    protected Paint strokePaint, fillPaint, outlinePaint, shadowPaint;
    /**
     * checkAnimator is reused: the grow and shrink animators only reset its float values, so
     * starting one replaces the other. colorAnimator is rebuilt on each press or unpress after the
     * previous one is cancelled.
     */
    protected ObjectAnimator colorAnimator, checkAnimator, uncheckAnimator;
    /**
     * Both are created lazily: fractionAnimator on the first animated check change, pulseAnimator
     * on the first pulse start.
     */
    protected ValueAnimator fractionAnimator, pulseAnimator;

    protected GradientUpdateListener progressListener;
    protected ShaperView.OnCheckedChangeListener checkListener;
    protected View.OnClickListener clickListener;

    /**
     * progress is where the grow animator starts. The shadow values stay 0 unless shadowEnabled
     * was set in the attributes.
     */
    protected float progress, strokeWidth, shadowDx, shadowDy, shadowRadius, paddingExtra;

    protected boolean checked, strokeEnabled, shadowEnabled, hardwareShadow, enabled;

    /**
     * strokeColor is read only when stroke is enabled and shadowColor only when shadow is enabled;
     * otherwise both stay 0.
     */
    protected int checkedColor, uncheckedColor, checkedPressedColor, uncheckedPressedColor,
            radius, strokeColor, shadowColor;
    /**
     * fromColor is the fill color captured when an animated check change starts, and it is the
     * start point for updateCheckFraction.
     */
    protected int colorDuration = 200, radiusDuration = 400, fromColor;

    protected boolean pressed = false;
    /**
     * View bounds in parent coordinates, captured on ACTION_DOWN and used to decide whether a move
     * has left the view.
     */
    protected Rect touchBounds;

    /**
     * lastClickTime is in SystemClock.elapsedRealtime milliseconds. A click is accepted only when
     * the time since the last accepted click is strictly greater than clickInterval.
     */
    protected long lastClickTime = 0L, clickInterval = 0L;

    /**
     * Order matters here. Attributes must be read before initPaints uses their colors and stroke
     * width. The paints must exist before applyShadow and setRadius use shadowPaint and
     * outlinePaint. The view is made clickable but not focusable, and setWillNotDraw(false) keeps
     * its drawing from being skipped.
     */
    public CheckableShapeDelegate(ShaperView view, Context context, TypedArray typedArray) {
        this.view = view;
        view.setFocusable(false);
        view.setClickable(true);
        view.setWillNotDraw(false);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        readAttributes(context, typedArray);
        initPaints();
        updatePadding();

        applyShadow();
        setRadius(radius);

        // Its 0-to-0 values are replaced by createGrowAnimator and createShrinkAnimator before
        // each start.
        checkAnimator = ObjectAnimator.ofFloat(view, "animationProgress", 0, 0);
        checkAnimator.setDuration(getRadiusDuration());

        // Runs from the radius read at construction down to 0, and a later setRadius does not
        // change these values. performClick returns it, and startClickAnimation starts it after
        // every handled release.
        uncheckAnimator = ObjectAnimator.ofFloat(view, "animationProgress", radius, 0);
        uncheckAnimator.setDuration(getRadiusDuration());

        view.invalidate();
    }

    abstract protected void layoutShape(int l, int t, int r, int b);

    abstract protected void drawShape(Canvas canvas);

    public void onAttachStateChanged(boolean attached){}

    /**
     * Attached once to fractionAnimator, so the check listener hears the new state when each
     * animated toggle starts and again when it ends. Cancelling an Animator also reaches
     * onAnimationEnd.
     */
    protected final SimpleAnimatorListener animatorListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (checkListener != null) checkListener.onCheckedChanged(view, isChecked());
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (checkListener != null) checkListener.onCheckedChangeFinished(view, isChecked());
        }
    };

    /**
     * Creates the pulse animator once and reuses it, so repeated starts share one update listener.
     */
    private ValueAnimator getPulseAnimator() {
        if (pulseAnimator == null) pulseAnimator = createPulseAnimator();
        return pulseAnimator;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isApi29OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * True only when hardware shadow was requested and the device runs API 29 or later;
     * startPulseAnimation does nothing otherwise.
     */
    public boolean canUseHardwareShadow() {
        return hardwareShadow && isApi29OrLater();
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    /**
     * Disabled views ignore every touch. DOWN marks the view pressed and grows it, and UP on a
     * pressed view runs the click path. MOVE outside the bounds captured at DOWN, or CANCEL,
     * unpresses without a click, so a later UP does nothing.
     */
    protected void handleTouchEvent(MotionEvent event) {
        if (!view.isEnabled()) return;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchBounds = new Rect(view.getLeft(), view.getTop(),
                        view.getRight(), view.getBottom());
                pressed = true;
                startPressAnimation();
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    pressed = false;
                    startClickAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pressed || touchBounds == null) break;
                // Event coordinates are view-local, so adding left and top converts them to the
                // parent coordinates of touchBounds; for example, left 100 and x 30 give 130.
                int x = view.getLeft() + (int) event.getX();
                int y = view.getTop() + (int) event.getY();
                // Moving outside the view cancels the press
                if (touchBounds.contains(x, y)) break;
                pressed = false;
                startUnpressAnimation();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!pressed) break;
                pressed = false;
                startUnpressAnimation();
                break;
        }
    }

    /**
     * Stores the value and redraws; it is also where the next grow animation starts.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        view.invalidate();
    }

    public void setStrokeEnabled(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
    }

    public void setChecked(boolean checked) {
        setCheckedWithAnimation(checked, false);
    }

    /**
     * checked is stored before updateCheckedState reads it to pick the target colors and stroke.
     */
    public void setCheckedWithAnimation(boolean checked, boolean animate) {
        this.checked = checked;
        view.setHighlighted(checked);
        updateCheckedState(animate);
    }

    /**
     * Zero or negative values are ignored, and the previous interval is kept.
     */
    public void setClickInterval(long millis) {
        if (millis > 0) clickInterval = millis;
    }

    public boolean isStrokeEnabled() {
        return strokeEnabled;
    }

    public void setHardwareShadow(boolean enabled) {
        hardwareShadow = enabled;
    }

    /**
     * A null listener is ignored, so once set, the progress listener cannot be cleared through
     * this method.
     */
    public void setProgressListener(GradientUpdateListener progressListener) {
        if (progressListener == null) return;
        this.progressListener = progressListener;
    }

    public void setCheckListener(ShaperView.OnCheckedChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Rewrites checkAnimator's values and returns that same animator, or null when it does not
     * exist.
     */
    protected ObjectAnimator setAnimatorValues(float... values) {
        if (checkAnimator != null) checkAnimator.setFloatValues(values);
        return checkAnimator;
    }

    /**
     * outlinePaint must already exist. Padding and the two progress animators are not recomputed
     * here.
     */
    public void setRadius(int radius) {
        this.radius = radius;

        outlinePaint.setStrokeWidth(radius);
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public float getProgress() {
        return progress;
    }

    protected int evaluateColor(float fraction, int startValue, int endValue) {
        return (int) colorEvaluator.evaluate(fraction, startValue, endValue);
    }

    /**
     * The horizontal room the shadow needs, never less than radius. For example, shadowRadius 4
     * and dx -2 give 6, and with radius 8 the result is 8.
     */
    protected float getShadowExtentX() {
        return Math.max(shadowRadius + Math.abs(shadowDx), radius);
    }

    protected float getShadowExtentY() {
        return Math.max(shadowRadius + Math.abs(shadowDy), radius);
    }

    /**
     * Adds the stroke and half of paddingExtra on each side, then truncates. Extent 6, stroke 1
     * and paddingExtra 5 give (int) 9.5 = 9.
     */
    protected int getPaddingX() {
        return (int) (getShadowExtentX() + strokeWidth + paddingExtra / 2f);
    }

    /**
     * Same as getPaddingX but without paddingExtra, which only widens the view horizontally.
     */
    protected int getPaddingY() {
        return (int) (getShadowExtentY() + strokeWidth);
    }

    protected int getColorDuration() {
        return colorDuration;
    }

    protected int getRadiusDuration() {
        return radiusDuration;
    }

    /**
     * Built once and reused. It always runs 0 to 1 and hands each fraction to updateCheckFraction.
     */
    protected ValueAnimator createFractionAnimator() {
        if (fractionAnimator == null) {
            fractionAnimator = ValueAnimator.ofFloat(0f, 1f);
            fractionAnimator.setDuration(getRadiusDuration());
            fractionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();

                    updateCheckFraction(fraction);
                }
            });
            fractionAnimator.addListener(animatorListener);
        }
        return fractionAnimator;
    }

    /**
     * Blends from fromColor, captured when the animation started, to the color of the new state:
     * fraction 0 gives fromColor and 1 gives the target.
     */
    protected void updateCheckFraction(float fraction) {
        view.setCheckFraction(fraction);

        int endColor = isChecked() ? checkedColor : uncheckedColor;
        int color = evaluateColor(fraction, fromColor, endColor);
        fillPaint.setColor(color);
    }

    /**
     * Starts from the color the fill shows now, so an interrupted press animation continues from
     * where it stopped into the resting color of the current state.
     */
    protected ValueAnimator createColorAnimator() {
        cancelColorAnimator();

        int fromColor = fillPaint.getColor();
        int toColor = isChecked() ? checkedColor : uncheckedColor;
        colorAnimator = ObjectAnimator.ofObject(fillPaint, "color", colorEvaluator, fromColor, toColor);
        colorAnimator.setDuration(getColorDuration());

        return colorAnimator;
    }

    /**
     * Like createColorAnimator, but it targets the pressed color of the current state.
     */
    protected ValueAnimator createPressColorAnimator() {
        cancelColorAnimator();

        int fromColor = fillPaint.getColor();
        int toColor = isChecked() ? checkedPressedColor : uncheckedPressedColor;
        colorAnimator = ObjectAnimator.ofObject(fillPaint, "color", colorEvaluator, fromColor, toColor);
        colorAnimator.setDuration(getColorDuration());

        return colorAnimator;
    }

    @TargetApi(Build.VERSION_CODES.Q)
    protected ValueAnimator createPulseAnimator() {
        // Runs 0 to 1 over 3.5 seconds and back again, forever. Each frame passes the fraction,
        // fillPaint and the view to the progress listener, if one is set.
        ValueAnimator pulseAnimator = TimeAnimator.ofFloat(0f, 1f);
        pulseAnimator.setDuration(3500);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (progressListener != null) {
                    float progress = animation.getAnimatedFraction();
                    progressListener.onGradientUpdate(progress, colorEvaluator, fillPaint, view);
                }
            }
        });
        return pulseAnimator;
    }

    /**
     * Animates the view's progress from radius down to 0.
     */
    protected ObjectAnimator createShrinkAnimator() {
        return setAnimatorValues(radius, 0);
    }

    /**
     * Grows from the stored progress up to radius.
     */
    protected ObjectAnimator createGrowAnimator() {
        return setAnimatorValues(progress, radius);
    }

    protected void startPulseAnimation() {
        if (canUseHardwareShadow())
            getPulseAnimator().start();
    }

    protected void cancelPulseAnimation() {
        if (pulseAnimator != null) pulseAnimator.cancel();
    }

    /**
     * When animated, any running color animation is cancelled so it stops writing fillPaint, the
     * current color becomes fromColor, and the fraction animator blends to the new state. When not
     * animated, fraction 1 and the final color are applied at once. With stroke on, a checked view
     * gets a transparent stroke and an unchecked one gets strokeColor.
     */
    protected void updateCheckedState(boolean animate) {
        if (animate) {
            cancelColorAnimator();

            fromColor = fillPaint.getColor();

            createFractionAnimator().start();
        } else {
            int colorTo = isChecked() ? checkedColor : uncheckedColor;
            view.setCheckFraction(1f);
            fillPaint.setColor(colorTo);
        }
        if (strokeEnabled) {
            int colorStroke = isChecked() ? Color.TRANSPARENT : strokeColor;
            if (strokePaint != null) strokePaint.setColor(colorStroke);
        }
    }

    protected void startUnpressAnimation() {
        createShrinkAnimator().start();
        createColorAnimator().start();
    }

    protected void startPressAnimation() {
        createGrowAnimator().start();
        createPressColorAnimator().start();
    }

    protected void startClickAnimation() {
        performClick().start();
    }

    /**
     * Only shadowPaint gets the layer, and it uses shadowColor, which stays 0 unless shadow was
     * enabled in the attributes.
     */
    public void setShadow(float shadowRadius, float dx, float dy) {
        shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
    }

    protected void cancelColorAnimator() {
        if (colorAnimator != null)
            colorAnimator.cancel();
    }

    protected void cancelRadiusAnimator() {
        if (checkAnimator != null)
            checkAnimator.cancel();
    }

    /**
     * Any grow or shrink in progress is cancelled first. A click within clickInterval of the last
     * accepted one only unpresses. Otherwise a check listener takes priority and the checked state
     * toggles with animation. Without one, a click listener gets the unpress animation and then
     * onClick. With neither listener, the view just unpresses. Example: with a 500 ms interval and
     * clicks at 1000 and 1300 ms, 300 is not over 500, so the second click only unpresses.
     */
    protected ObjectAnimator performClick() {
        if (uncheckAnimator != null) {
            cancelRadiusAnimator();

            // Clicks closer together than clickInterval are ignored
            boolean alright = SystemClock.elapsedRealtime() - lastClickTime > clickInterval;
            if (checkListener != null && alright) {
                lastClickTime = SystemClock.elapsedRealtime();
                setCheckedWithAnimation(!isChecked(), true);
            } else if (clickListener != null && alright) {
                lastClickTime = SystemClock.elapsedRealtime();
                startUnpressAnimation();
                clickListener.onClick(view);
            } else startUnpressAnimation();
        }
        return uncheckAnimator;
    }

    /**
     * Dimensions fall back to library resources. radius and strokeWidth are truncated to whole
     * pixels, and enabled is pushed to the view at once.
     */
    protected void readAttributes(Context context, TypedArray typedArray) {
        Resources res = context.getResources();

        enabled = typedArray.getBoolean(ShaperStyleable.ShaperView_enabled, true);
        view.setEnabled(enabled);

        radius = (int) typedArray.getDimension(ShaperStyleable.ShaperView_radius,
                res.getDimension(DimenResources.radius));

        strokeWidth = (int) typedArray.getDimension(ShaperStyleable.ShaperView_strokeWidth,
                res.getDimension(DimenResources.strokeWidth));
        paddingExtra = typedArray.getDimension(ShaperStyleable.ShaperView_paddingExtra,
                res.getDimension(DimenResources.paddingExtra));

        shadowEnabled = typedArray.getBoolean(ShaperStyleable.ShaperView_shadowEnabled, false);
        hardwareShadow = typedArray.getBoolean(ShaperStyleable.ShaperView_hardwareShadow, false);

        // Shadow values are read only when shadow is on; otherwise they stay 0 and the extents
        // fall back to radius.
        if (shadowEnabled) {
            shadowDx = typedArray.getDimension(ShaperStyleable.ShaperView_shadowDx,
                    res.getDimension(DimenResources.shadowDx));
            shadowDy = typedArray.getDimension(ShaperStyleable.ShaperView_shadowDy,
                    res.getDimension(DimenResources.shadowDy));
            shadowRadius = typedArray.getDimension(ShaperStyleable.ShaperView_shadowRadius,
                    res.getDimension(DimenResources.shadowRadius));
            shadowColor = typedArray.getColor(ShaperStyleable.ShaperView_shadowColor,
                    res.getColor(ColorResources.shadowColor));
        }

        strokeEnabled = typedArray.getBoolean(ShaperStyleable.ShaperView_strokeEnabled, false);
        if (strokeEnabled) {
            strokeColor = typedArray.getColor(ShaperStyleable.ShaperView_strokeColor,
                    res.getColor(ColorResources.strokeColor));
        }

        checkedColor = typedArray.getColor(ShaperStyleable.ShaperView_checkedColor,
                res.getColor(ColorResources.checkedColor));
        uncheckedColor = typedArray.getColor(ShaperStyleable.ShaperView_uncheckedColor,
                res.getColor(ColorResources.uncheckedColor));

        checkedPressedColor = typedArray.getColor(ShaperStyleable.ShaperView_checkedPressedColor,
                res.getColor(ColorResources.checkedPressedColor));
        uncheckedPressedColor = typedArray.getColor(ShaperStyleable.ShaperView_uncheckedPressedColor,
                res.getColor(ColorResources.uncheckedPressedColor));
    }

    /**
     * Uses equal padding left and right, and equal padding top and bottom, so the shape is centred
     * with room for shadow and stroke.
     */
    protected void updatePadding() {
        final int paddingX = getPaddingX();
        final int paddingY = getPaddingY();
        view.setPadding(paddingX, paddingY, paddingX, paddingY);
    }

    protected void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(checkedColor);

        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(checkedColor);
        // setAlpha after setColor replaces only the alpha of checkedColor and keeps its RGB.
        outlinePaint.setAlpha(75);
    }

    protected void applyShadow() {
        if (isShadowEnabled())
            setShadow(shadowRadius, shadowDx, shadowDy);
    }
}
