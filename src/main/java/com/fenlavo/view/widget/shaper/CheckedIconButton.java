/*
 * Adds an icon to the text button as a start or end compound drawable of the inflated TextView.
 * iconPosition chooses the side, and whether the icon stays at the view edge or sits beside the
 * text. For the beside-text cases, every measure pass recomputes a horizontal offset from the text
 * width, padding and icon size, then shifts the drawable bounds by it. applyColor tints the icon
 * along with the text, so check animations recolor both.
 */
package com.fenlavo.view.widget.shaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import lib.widget.core.DimenResources;
import lib.widget.core.ShaperStyleable;

public class CheckedIconButton extends CheckedTextButton {

    private Drawable icon;
    private int iconPosition;
    private int iconSize;
    private int iconPadding;

    /**
     * Horizontal shift of the icon's bounds in pixels; a positive value moves the icon right.
     */
    private int iconOffset;

    public CheckedIconButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedIconButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Prefers an AppCompat lookup of the resource id and falls back to the TypedArray's own
     * drawable; an unset attribute gives null.
     */
    private Drawable loadDrawable(Context context, TypedArray styled, int iconIndex) {
        if (styled.hasValue(iconIndex)) {
            int iconId = styled.getResourceId(iconIndex, 0);
            Drawable d = null;
            if (iconId != 0) d = AppCompatResources.getDrawable(context, iconId);
            if (d != null) return d;
        }
        return styled.getDrawable(iconIndex);
    }

    private boolean isRtl(){
        return ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL;
    }

    private void applyCompoundDrawable(boolean start){
        if (start) {
            TextViewCompat.setCompoundDrawablesRelative(textView, icon, null, null, null);
        } else {
            TextViewCompat.setCompoundDrawablesRelative(textView, null, null, icon, null);
        }
    }

    /**
     * Sizes the icon as CheckedIcon does, with iconSize 0 keeping the intrinsic size, and shifts
     * it by iconOffset. With forceUpdate the slot is always set. Otherwise the TextView's start or
     * end slot is rewritten only when it no longer holds this icon.
     */
    private void updateDrawables(boolean forceUpdate) {
        if (icon != null) {
            icon = DrawableCompat.wrap(icon).mutate();
            int width = iconSize == 0 ? icon.getIntrinsicWidth() : iconSize;
            int height = iconSize == 0 ? icon.getIntrinsicHeight() : iconSize;
            icon.setBounds(iconOffset, 0, width + iconOffset, height);
        }

        // Positions 1 and 2 place the icon at the start, 3 and 4 at the end
        boolean start = iconPosition == 1 || iconPosition == 2;
        if (forceUpdate) {
            applyCompoundDrawable(start);
            return;
        }
        // Relative order is start, top, end, bottom, so index 0 is the start slot and index 2 the
        // end slot.
        Drawable[] drawables = TextViewCompat.getCompoundDrawablesRelative(textView);
        boolean refresh = false;
        if (start && drawables[0] != icon) {
            refresh = true;
        } else if (!start && drawables[2] != icon) {
            refresh = true;
        }
        if (refresh) applyCompoundDrawable(start);
    }

    /**
     * Does nothing until the TextView has a layout, so an icon set earlier is placed by the next
     * measure pass.
     */
    private void updateIconOffset(){
        if (icon != null && textView.getLayout() != null) {
            // Positions 1 and 3 keep the icon at the view edge, 2 and 4 move it next to the text
            if (iconPosition == 1 || iconPosition == 3){
                iconOffset = 0;
                updateDrawables(false);
                return;
            }

            Paint textPaint = textView.getPaint();
            String text = textView.getText().toString();
            // Applying the transformation, such as all caps, makes the measured width match the
            // text actually shown.
            if (textView.getTransformationMethod() != null)
                text = textView.getTransformationMethod().getTransformation(text, this).toString();
            // Clamped to the layout's ellipsized width, so truncated text counts only its shown
            // width.
            int textWidth = Math.min((int) textPaint.measureText(text), textView.getLayout().getEllipsizedWidth());

            int width = iconSize == 0 ? icon.getIntrinsicWidth() : iconSize;

            // Half the space left after text, icon, gap and padding. Example: width 300, text 100,
            // padding 16 on each side, icon 24 and gap 8 give (300 - 100 - 16 - 24 - 8 - 16) / 2 =
            // 68.
            int offsetX = (getMeasuredWidth() - textWidth - ViewCompat.getPaddingStart(this)
                    - width - iconPadding - ViewCompat.getPaddingEnd(this)) / 2;
            // A positive offset moves the icon right. In LTR, position 2 keeps it positive and
            // pulls a left-side icon toward the text, while position 4 negates it. RTL flips both,
            // because start is then on the right.
            if (isRtl() != (iconPosition == 4)) offsetX = -offsetX;
            iconOffset = offsetX;
            updateDrawables(false);
        }
    }

    @Override
    protected void onInitAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ShaperStyleable.CheckedIconButton);
        if (typedArray != null) try {
            iconPadding = typedArray.getDimensionPixelSize(ShaperStyleable.CheckedIconButton_iconPadding, 0);

            icon = loadDrawable(getContext(), typedArray, ShaperStyleable.CheckedIconButton_icon);
            iconPosition = typedArray.getInteger(ShaperStyleable.CheckedIconButton_iconPosition, 1);
            iconSize = typedArray.getDimensionPixelSize(ShaperStyleable.CheckedIconButton_iconSize, 0);

            // Reads the text attributes from its own styleable, not the parent's, and applies them
            // to the TextView below.
            String text = typedArray.getString(ShaperStyleable.CheckedIconButton_text);
            int textSize = typedArray.getDimensionPixelSize(ShaperStyleable.CheckedIconButton_textSize,
                    (int) getResources().getDimension(DimenResources.textSize));

            activeColor = typedArray.getColor(ShaperStyleable.CheckedIconButton_activeColor, ShaperDefaults.ACTIVE_COLOR);
            inactiveColor = typedArray.getColor(ShaperStyleable.CheckedIconButton_inactiveColor, ShaperDefaults.INACTIVE_COLOR);
            checkedText = typedArray.getString(ShaperStyleable.CheckedIconButton_checkedText);
            uncheckedText = typedArray.getString(ShaperStyleable.CheckedIconButton_uncheckedText);

            textView.setTextColor(activeColor);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setCompoundDrawablePadding(iconPadding);

            // Forces the compound drawable in only when an icon was loaded; the offset waits for
            // measure.
            updateDrawables(icon != null);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void applyColor(int color) {
        // Tints the icon with the same color as the text, so setCheckFraction animates both.
        super.applyColor(color);
        if (icon != null)
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so the TextView's layout and the measured width are
        // available for the offset.
        updateIconOffset();
    }

    public void setDrawableIcon(@DrawableRes int iconId){
        icon = AppCompatResources.getDrawable(getContext(), iconId);
        updateIconOffset();
    }

    public void setDrawableIcon(Drawable drawable){
        icon = drawable;
        updateIconOffset();
    }

}
