/*
 * A FrameLayout that hands drawing, sizing, touch handling and check state to one
 * CheckableShapeDelegate. The delegate is chosen at construction from the shape attribute. The
 * constructor builds the delegate and then calls the empty onInit and onInitAttributes hooks for
 * subclasses. Attaching to a window marks the delegate attached and starts its pulse animation,
 * and detaching reverses both. onSizeChanged and onDraw route to layoutShape and drawShape. Most
 * public setters forward straight to a delegate method, sometimes under a different name. The view
 * itself holds no state beyond the final delegate reference.
 */
package com.fenlavo.view.widget.shaper;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import lib.widget.core.ShaperStyleable;

public class ShaperView extends FrameLayout {

    protected final CheckableShapeDelegate shaper;

    public ShaperView(
            @NonNull Context context,
            @Nullable AttributeSet attrs
    ) {
        // Forwards with a defStyleAttr of 0, so no theme default style is applied.
        this(context, attrs, 0);
    }

    public ShaperView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);

        // Called from the constructor, so a subclass override of createShaper runs before that
        // subclass's own field initialisers.
        shaper = createShaper(context, attrs);

        onInit(context);
        onInitAttributes(context, attrs);
    }

    protected int evaluateColor(
            float factor,
            int startColor,
            int endColor
    ) {
        return shaper.evaluateColor(factor, startColor, endColor);
    }

    protected CheckableShapeDelegate createShaper(
            @NonNull Context context,
            @Nullable AttributeSet attrs
    ) {
        final TypedArray attributes = context.obtainStyledAttributes(attrs, ShaperStyleable.baseShaper);

        if (attributes == null) {
            throw new Resources.NotFoundException("BaseShaper style is not available");
        }

        CheckableShapeDelegate shaper = null;

        try {
            // Maps 0 to CircleShaper, 1 to ThickRoundRectShaper, 2 to InsetCircleShaper and 3 to
            // RoundRectShaper. A missing attribute reads as 0, giving a circle. Any other value
            // leaves shaper null.
            switch (attributes.getInt(ShaperStyleable.shape, 0)) {
                case 0: {
                    shaper = new CircleShaper(this, context, attributes);
                    break;
                }
                case 1: {
                    shaper = new ThickRoundRectShaper(this, context, attributes);
                    break;
                }
                case 2: {
                    shaper = new InsetCircleShaper(this, context, attributes);
                    break;
                }
                case 3: {
                    shaper = new RoundRectShaper(this, context, attributes);
                    break;
                }
            }
        } finally {
            // Recycled even when a delegate constructor throws. Delegates therefore have to read
            // every attribute inside their constructors, because the array is invalid afterwards.
            attributes.recycle();
        }

        // Reached when the shape value matched none of the four cases.
        if (shaper == null) {
            throw new Resources.NotFoundException("BaseShaper style is not available");
        }

        return shaper;
    }

    protected void onInitAttributes(
            @NonNull Context context,
            @Nullable AttributeSet attrs
    ) {

    }

    protected void onInit(@NonNull Context context) {

    }

    /**
     * Check shape
     *
     * @return Shape is checked
     */
    public boolean isChecked() {
        return shaper.isChecked();
    }

    public void setHighlighted(boolean highlighted) {

    }

    /**
     * The delegate calls this with its check fraction; it does nothing here unless a subclass
     * overrides it.
     */
    public void setCheckFraction(float fraction) {

    }

    public float getAnimationProgress() {
        return shaper.getProgress();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        shaper.onAttachStateChanged(true);
        // The pulse starts on each attach and is cancelled on detach, so it never outlives the
        // window.
        shaper.startPulseAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        shaper.onAttachStateChanged(false);
        shaper.cancelPulseAnimation();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        shaper.drawShape(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The delegate relays out on every size change, including the first one, where oldw and
        // oldh are 0.
        shaper.layoutShape(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Returns true for every event, so this view keeps receiving the rest of each gesture. The
        // delegate decides what a touch does.
        shaper.handleTouchEvent(event);
        return true;
    }

    public void setAnimationProgress(float progress) {
        shaper.setProgress(progress);
    }

    public void setBorderEnabled(boolean enabled) {
        shaper.setStrokeEnabled(enabled);
    }

    public void setChecked(boolean checked) {
        shaper.setChecked(checked);
    }

    public void setDebounce(long timeoutInMilliseconds) {
        shaper.setClickInterval(timeoutInMilliseconds);
    }

    public void setEnabledWithAlpha(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled views are drawn at 40% opacity; enabling restores full opacity.
        setAlpha(enabled ? 1f : 0.4f);
    }

    public void setGradientEnabled(boolean enabled) {
        shaper.setHardwareShadow(enabled);
    }

    public final void setGradientUpdateListener(@Nullable GradientUpdateListener listener) {
        shaper.setProgressListener(listener);
    }

    public void setOnCheckedChangeListener(@Nullable OnCheckedChangeListener listener) {
        shaper.setCheckListener(listener);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        // Overridden so the listener is stored on the delegate, not given to View's own click
        // handling.
        shaper.setClickListener(listener);
    }

    public void setPressedFocus(int pressedFocus) {
        // The value becomes the delegate's radius, which ThickRoundRectShaper uses as its inset
        // from each view edge.
        shaper.setRadius(pressedFocus);
    }

    public void setShadowEnabled(boolean enabled) {
        shaper.setShadowEnabled(enabled);
    }

    /**
     * The delegate is given this listener through setCheckListener; one method reports a check
     * change and the other the end of that change.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChangeFinished(@NonNull ShaperView checkView, boolean checked);

        void onCheckedChanged(@NonNull ShaperView checkView, boolean checked);
    }
}
