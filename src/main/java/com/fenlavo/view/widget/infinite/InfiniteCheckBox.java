/*
 * Draws a round button that cycles through CheckState entries kept in a StateCycler, tinting each
 * state's icon and filling the circle behind it. Touch-down grows a translucent ring by animating
 * the animationProgress property. Touch-up shrinks the ring and fires the release listener, and
 * when a checked-change listener is set it also advances to the next state. applyState does the
 * recoloring, either at once or through one shared 400 ms color animator whose start and end are
 * reported to the CheckedChangeListener. Geometry comes from onSizeChanged and is painted in
 * onDraw beneath the image.
 */
package com.fenlavo.view.widget.infinite;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.view.R;

@Deprecated
public class InfiniteCheckBox extends AppCompatImageView {

    /**
     * Stroke outline of the fill circle, 1.5dp wide; applyState gives it checkedColor while
     * checked and borderColor otherwise.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Its stroke width is reset from animationProgress on every draw, and alpha 75 of 255 keeps
     * the ring translucent.
     */
    private final Paint pressedRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int checkedColor = Color.BLACK;
    private int uncheckedColor;
    /**
     * Width in px of the band between the view's edge and the filled circle, which the press ring
     * grows into; 8dp unless the pressedRingWidth attribute overrides it.
     */
    private int pressedRingWidth;
    /**
     * Current ring stroke width in px, animated between 0 and pressedRingWidth rather than a 0 to
     * 1 fraction.
     */
    private float animationProgress;

    /**
     * Set in onSizeChanged; innerRadius is radius minus pressedRingWidth as it stood at that call.
     */
    private int centerX;
    private int centerY;
    private int innerRadius;
    private int radius;

    private int borderColor = Color.GRAY;
    private float strokeWidth;

    /**
     * Read from attributes and used once in init to pad the image: each side gets baseInset plus
     * the matching offset's absolute value.
     */
    private float baseInset;
    private float horizontalOffset;
    private float verticalOffset;

    /**
     * Only shadowEnabled is changed elsewhere in this class, from an attribute; the other three
     * keep these values.
     */
    private boolean swapColors = true;
    private boolean animateFill = true;
    private boolean shadowEnabled = false;
    private boolean borderEnabled = true;

    /**
     * pressAnimator serves both press and cancel, with its float range reset before each start;
     * releaseAnimator always runs from pressedRingWidth to 0.
     */
    private android.animation.ObjectAnimator pressAnimator;
    private android.animation.ObjectAnimator releaseAnimator;
    private android.animation.ValueAnimator colorAnimator;

    private final StateCycler stateCycler = new StateCycler();

    /**
     * Attached only to colorAnimator, so selections made without animation never reach the
     * checked-change listener; each callback reports the state that is current at that moment.
     */
    private final app.view.util.SimpleAnimatorListener animatorListener = new app.view.util.SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(android.animation.Animator animation) {
            CheckState state = stateCycler.getCurrent();
            if (checkedChangeListener != null && state != null) {
                checkedChangeListener.onSettled(InfiniteCheckBox.this, state);
            }
        }

        @Override
        public void onAnimationStart(android.animation.Animator animation) {
            CheckState state = stateCycler.getCurrent();
            if (checkedChangeListener != null && state != null) {
                checkedChangeListener.onStarted(InfiniteCheckBox.this, state);
            }
        }
    };

    /**
     * Besides receiving callbacks, having this set makes a touch release advance to the next state
     * (see getReleaseAnimator).
     */
    private CheckedChangeListener<InfiniteCheckBox> checkedChangeListener;
    private android.view.View.OnClickListener clickListener;

    public InfiniteCheckBox(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public InfiniteCheckBox(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context, attributeSet);
    }

    /**
     * Per-channel linear blend in which ratio 0 gives color1 and 1 gives color2; alpha is dropped
     * because Color.rgb returns an opaque color. Black to white at 0.5 gives 127.5 per channel,
     * truncated to 127.
     */
    private int blendColor(int color1, int color2, float ratio) {
        float inverseRatio = 1f - ratio;
        float r = (Color.red(color2) * ratio) + (Color.red(color1) * inverseRatio);
        float g = (Color.green(color2) * ratio) + (Color.green(color1) * inverseRatio);
        float b = (Color.blue(color2) * ratio) + (Color.blue(color1) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private void applyDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // SRC_IN keeps the icon's shape and replaces the color of its pixels with the given
            // one.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            // A null drawable clears the image below, and the circle still gets repainted.
            invalidate();
        }
        setImageDrawable(drawable);
    }

    private void init(Context context, AttributeSet attributeSet) {
        setFocusable(false);
        setClickable(true);

        // Software layer so shadowPaint's shadow layer is drawn under the circle on canvases whose
        // hardware renderer handles such shadows only for text.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setShadow(4f, 0f, 3f);
        // This 8dp default is set before readAttributes, which uses it as the fallback for the
        // pressedRingWidth attribute; at density 2 it is 16px.
        pressedRingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());

        readAttributes(context, attributeSet);

        setPressedRingWidth(pressedRingWidth);

        // The property name binds through reflection to setAnimationProgress and
        // getAnimationProgress, so renaming those breaks both animators. The 0 to 0 range is a
        // placeholder that getPressAnimator or getCancelAnimator replaces before each start.
        pressAnimator = android.animation.ObjectAnimator.ofFloat(this, "animationProgress", 0f, 0f);
        pressAnimator.setDuration(400);

        // Built after readAttributes, so it captures the attribute's ring width; later
        // setPressedRingWidth calls do not change this range.
        releaseAnimator = android.animation.ObjectAnimator.ofFloat(this, "animationProgress", pressedRingWidth, 0f);
        releaseAnimator.setDuration(400);

        // Example: baseInset 4px and offsetX -3px give 7px of padding on left and right, shrinking
        // the area the image is drawn in.
        int horizontalPadding = (int) (baseInset + Math.abs(horizontalOffset));
        int verticalPadding = (int) (baseInset + Math.abs(verticalOffset));

        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        strokeWidth = 1.5F * density;
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(borderColor);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(checkedColor);

        pressedRingPaint.setStyle(Paint.Style.STROKE);
        pressedRingPaint.setColor(checkedColor);
        // Must follow setColor, which replaces the alpha with the color's own.
        pressedRingPaint.setAlpha(75);

        invalidate();

    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        //Read layout parameters
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.InfiniteCheckBox, 0, 0);

        if (typedArray == null) {
            return;
        }

        try {
            typedArray.getDimension(R.styleable.InfiniteCheckBox_buttonSize, getResources().getDimension(R.dimen.infinite_check_box_button_size));
            baseInset = typedArray.getDimension(R.styleable.InfiniteCheckBox_shadowInset, getResources().getDimension(R.dimen.infinite_check_box_shadow_inset));
            horizontalOffset = typedArray.getDimension(R.styleable.InfiniteCheckBox_offsetX, 0f);
            verticalOffset = typedArray.getDimension(R.styleable.InfiniteCheckBox_offsetY, 0f);
            typedArray.getColor(R.styleable.InfiniteCheckBox_shadowColor, getResources().getColor(R.color.infinite_check_box_shadow));
            checkedColor = typedArray.getColor(R.styleable.InfiniteCheckBox_primaryColor, getResources().getColor(R.color.infinite_check_box_primary));
            uncheckedColor = typedArray.getColor(R.styleable.InfiniteCheckBox_secondaryColor, getResources().getColor(R.color.infinite_check_box_secondary));
            borderColor = typedArray.getColor(R.styleable.InfiniteCheckBox_borderColor, getResources().getColor(R.color.infinite_check_box_border));
            shadowEnabled = typedArray.getBoolean(R.styleable.InfiniteCheckBox_shadowEnabled, false);
            pressedRingWidth = (int) typedArray.getDimension(R.styleable.InfiniteCheckBox_pressedRingWidth, pressedRingWidth);
        } finally {
            // Recycled in finally, so the pooled array is returned even if a lookup throws.
            typedArray.recycle();
        }
    }

    private void applyState(CheckState checkState, boolean animate) {
        // Null when the cycler is empty or its index lies outside the list.
        if (checkState == null) {
            return;
        }
        if (!animateFill) {
            fillPaint.setColor(checkedColor);
        }
        if (animate) {
            if (colorAnimator == null) {
                colorAnimator = android.animation.ValueAnimator.ofFloat(0f, 1f);
                colorAnimator.setDuration(400);
                colorAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(android.animation.ValueAnimator valueAnimator) {
                        // Each frame re-reads the current and previous states from the cycler
                        // instead of using checkState, so a selection made mid-animation changes
                        // the target colors.
                        CheckState currentState = stateCycler.getCurrent();
                        final boolean checked = currentState != null && currentState.isChecked();
                        final Drawable drawable = (currentState != null) ? currentState.getDrawable() : null;
                        CheckState previousState = stateCycler.getPrevious();
                        final boolean lastChecked = previousState != null && previousState.isChecked();

                        final float ratio = valueAnimator.getAnimatedFraction();
                        // For a checked state the icon fades from checkedColor to uncheckedColor;
                        // for an unchecked state it fades the other way.
                        int checkedStartColor = checked ? checkedColor : uncheckedColor;
                        int checkedEndColor = checked ? uncheckedColor : checkedColor;

                        int drawableColor = checkedEndColor;
                        // When both ends are the same state object, as when a single state wraps
                        // onto itself, the icon stays at its end color without blending.
                        if (currentState != previousState) {
                            drawableColor = blendColor(checkedStartColor, checkedEndColor, ratio);
                        }
                        applyDrawable(drawable, drawableColor);

                        // The fill animates only when checked changes, and it runs opposite to the
                        // icon: for a newly checked state it goes from uncheckedColor at ratio 0
                        // to checkedColor at ratio 1.
                        if (animateFill && lastChecked != checked) {
                            int currentColor = blendColor(checkedEndColor, checkedStartColor, ratio);
                            fillPaint.setColor(currentColor);
                        }
                    }
                });
                colorAnimator.addListener(animatorListener);
            }
            colorAnimator.start();
        } else {
            int backgroundColor = uncheckedColor;
            int drawableColor = checkedColor;
            // With swapColors, a checked state gets a checkedColor fill and an uncheckedColor
            // icon, and an unchecked state gets the reverse. isChecked reads the cycler's current
            // state, which every caller here passes as checkState.
            if (swapColors) {
                backgroundColor = isChecked() ? checkedColor : uncheckedColor;
                drawableColor = isChecked() ? uncheckedColor : checkedColor;
            }
            applyDrawable(checkState.getDrawable(), drawableColor);
            if (animateFill) {
                fillPaint.setColor(backgroundColor);
            }
        }
        // The border color is set at once, even while the fill and icon animate.
        if (borderEnabled && swapColors) {
            final int color = isChecked() ? checkedColor : borderColor;
            borderPaint.setColor(color);
        }
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    public CheckState getCurrentState() {
        return stateCycler.getCurrent();
    }

    public void setShadow(float shadowRadius, float dx, float dy) {
        float density = getResources().getDisplayMetrics().density;
        // Inputs are in dp: at density 3 the default 4, 0, 3 becomes a 12px radius with offsets of
        // 0 and 9px.
        shadowPaint.setShadowLayer(shadowRadius * density, dx * density, dy * density, Color.GRAY);
    }

    public void setCheckedAnimated(boolean isChecked, boolean animate) {
        CheckState currentState = stateCycler.getCurrent();
        if (currentState == null) {
            return;
        }
        // Changes the CheckState object itself, so the change persists in the cycler and in any
        // array the caller still holds.
        currentState.setChecked(isChecked);
        applyState(currentState, animate);
    }

    public final android.animation.ObjectAnimator getReleaseAnimator() {
        // Not a plain getter: it advances the state (only when a checked-change listener is set),
        // stops the press animation and fires the release listener, then returns the animator for
        // onTouchEvent to start.
        if (releaseAnimator != null) {
            if (checkedChangeListener != null) {
                moveState(true, true);
            }
            if (pressAnimator != null) {
                pressAnimator.cancel();
            }
            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }
        return releaseAnimator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        pressedRingPaint.setStrokeWidth(animationProgress);

        // Drawing order is shadow, ring, fill and border, and then super draws the image on top.
        if (shadowEnabled) {
            canvas.drawCircle(centerX, centerY, (radius - pressedRingWidth) - 1f, shadowPaint);
        }
        // A stroke is centered on its path, so the ring straddles its radius. Example: radius 48
        // and ring width 8 give innerRadius 40; at full progress the ring sits at radius 43 with
        // width 8, spanning 39 to 47 and staying inside the edge at 48.
        canvas.drawCircle(centerX, centerY, innerRadius + (animationProgress / 2f) - 1f, pressedRingPaint);
        canvas.drawCircle(centerX, centerY, radius - pressedRingWidth, fillPaint);
        if (borderEnabled) {
            canvas.drawCircle(centerX, centerY, radius - pressedRingWidth, borderPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Example: a 100 by 80 view gives centre (50, 40), radius 40 and, with an 8px ring,
        // innerRadius 32; integer division truncates odd sizes.
        centerX = newWidth / 2;
        centerY = newHeight / 2;
        radius = Math.min(newWidth, newHeight) / 2;
        innerRadius = radius - pressedRingWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        android.animation.ObjectAnimator animator;

        if (isEnabled()) {
            // getAction is unmasked, so multi-touch pointer actions match none of the branches,
            // and moves are ignored as well.
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                animator = getPressAnimator();
                animator.start();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                animator = getCancelAnimator();
                animator.start();
            } else if (action == MotionEvent.ACTION_UP) {
                animator = getReleaseAnimator();
                animator.start();
            }
        }
        // Always forwarded, so the clickable view still does its normal click handling.
        return super.onTouchEvent(motionEvent);
    }

    public final android.animation.ObjectAnimator getCancelAnimator() {
        if (pressAnimator != null) {
            // Shrinks from the full width even when the press had not finished growing.
            pressAnimator.setFloatValues(pressedRingWidth, 0f);
        }
        return pressAnimator;
    }

    public boolean isChecked() {
        CheckState currentState = stateCycler.getCurrent();
        return currentState != null && currentState.isChecked();
    }

    public void setAnimationProgress(float ratio) {
        animationProgress = ratio;
        // The animators call this on every frame, and invalidate makes onDraw use the new ring
        // width.
        invalidate();
    }

    public void setBunch(IndexProvider indexProvider) {
        indexProvider.getIndex();
        throw null;
    }

    public void setDouble(int index) {
        // Value 0 with no icon, unchecked, and value 1 with the check icon, checked. The cycler
        // wraps index, so 2 selects the first state; no animation is used.
        CheckState state1 = new CheckState()
                .setValue(0)
                .setChecked(false);
        CheckState state2 = new CheckState()
                .setValue(1)
                .setDrawableRes(R.drawable.ic_check, getContext())
                .setChecked(true);
        setStates(state1, state2).selectState(index, false);
    }

    public void setEnabledWithAlpha(boolean enabled) {
        setEnabled(enabled);
        // Disabling also stops touch animations, since onTouchEvent checks isEnabled.
        setAlpha(enabled ? 1f : 0.4f);
    }

    public void setMany(CheckState... states) {
        setStatesAt(0, false, states);
    }

    /**
     * Raw type, so any CheckedChangeListener is accepted without checking its view type.
     */
    public void setOnCheckedChangeListener(CheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setOnReleaseListener(android.view.View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    /**
     * Affects the next press or cancel range and the drawn fill radius at once; innerRadius waits
     * for the next onSizeChanged, and releaseAnimator keeps its range from init.
     */
    public void setPressedRingWidth(int aWidth) {
        pressedRingWidth = aWidth;
        pressedRingPaint.setStrokeWidth(aWidth);
    }

    public void setSingle(int drawableRes) {
        // With one state, each release wraps back onto it, so neither the icon nor the fill
        // animates.
        setStateAt(drawableRes, true);
    }

    public void setTriple(int index) {
        // Forward cycling goes from the close icon (value -1, unchecked) to the check icon (value
        // 1, checked) to no icon (value 0, unchecked).
        CheckState state1 = new CheckState()
                .setValue(-1)
                .setDrawableRes(R.drawable.ic_close, getContext())
                .setChecked(false);
        CheckState state2 = new CheckState()
                .setValue(1)
                .setDrawableRes(R.drawable.ic_check, getContext())
                .setChecked(true);
        CheckState state3 = new CheckState()
                .setValue(0)
                .setChecked(false);
        setStates(state1, state2, state3).selectState(index, false);
    }

    public void setStatesAt(int index, boolean animate, CheckState... states) {
        setStates(states).selectState(index, animate);
    }

    public void setStateAt(int drawableRes, boolean isChecked) {
        CheckState state = new CheckState()
                .setValue(isChecked ? 1 : 0)
                .setDrawableRes(drawableRes, getContext())
                .setChecked(isChecked);
        setStates(state).selectState(0, false);
    }

    public InfiniteCheckBox setStates(CheckState... states) {
        // Replaces the states but not the indices, so selectState must follow, as every helper
        // here does.
        stateCycler.setStates(states);
        return this;
    }

    public final android.animation.ObjectAnimator getPressAnimator() {
        if (pressAnimator != null) {
            // Starts from the ring's current width, so pressing during a release continues from
            // where the ring is.
            pressAnimator.setFloatValues(animationProgress, pressedRingWidth);
        }
        return pressAnimator;
    }

    public void selectState(int index, boolean animate) {
        // Out-of-range indices wrap: with 3 states, 5 becomes 0 and -1 becomes 2.
        stateCycler.setIndex(index);
        applyState(stateCycler.getCurrent(), animate);
    }

    public void moveState(boolean animate, boolean forward) {
        // On an empty cycler nothing moves, and applyState receives null and returns.
        stateCycler.move(forward);
        applyState(stateCycler.getCurrent(), animate);
    }
}
