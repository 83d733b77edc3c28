/*
 * Shows one drawable in an inflated ImageView and tints it between activeColor and inactiveColor
 * as the view is checked or unchecked. onInit inflates the layout and finds the ImageView.
 * onInitAttributes loads the icon, its size and both colors. setCheckFraction then blends the tint
 * during each check animation, and icons set later are wrapped and tinted to match the current
 * state.
 */
package com.fenlavo.view.widget.shaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import lib.widget.core.IdResources;
import lib.widget.core.LayoutResources;
import lib.widget.core.ShaperStyleable;

public class CheckedIcon extends ShaperView {

    private Drawable icon;
    private int iconSize;

    protected ImageView iconView;
    protected int activeColor, inactiveColor;

    /**
     * When false, the tint stays at activeColor and check changes leave the icon as it is.
     */
    protected boolean changeIconColor = true;

    public CheckedIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The id lookup through AppCompatResources is tried first. The TypedArray's own drawable is the
     * fallback when the attribute holds no id or that lookup gives null. An unset attribute gives
     * null.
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

    /**
     * Wraps and mutates the drawable so its color filter does not affect other users of the same
     * drawable. It then sizes it: iconSize 0 keeps the intrinsic size, otherwise the icon is a
     * square of iconSize. iconView must already exist.
     */
    private void updateIcon() {
        if (icon != null) {
            icon = DrawableCompat.wrap(icon).mutate();
            int width = iconSize == 0 ? icon.getIntrinsicWidth() : iconSize;
            int height = iconSize == 0 ? icon.getIntrinsicHeight() : iconSize;
            icon.setBounds(0, 0, width, height);

            iconView.setImageDrawable(icon);
        }
    }

    @Override
    protected void onInitAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Needs iconView from onInit whenever an icon is present, because updateIcon sets the icon
        // on it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ShaperStyleable.CheckedIcon);
        if (typedArray != null) try {
            icon = loadDrawable(getContext(), typedArray, ShaperStyleable.CheckedIcon_icon);
            iconSize = typedArray.getDimensionPixelSize(ShaperStyleable.CheckedIcon_iconSize, 0);

            activeColor = typedArray.getColor(ShaperStyleable.CheckedIcon_activeColor, ShaperDefaults.ACTIVE_COLOR);
            inactiveColor = typedArray.getColor(ShaperStyleable.CheckedIcon_inactiveColor, ShaperDefaults.INACTIVE_COLOR);

            // The icon starts tinted with activeColor, once updateIcon has mutated it.
            updateIcon();
            applyTint(activeColor);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onInit(@NonNull Context context) {
        LayoutInflater.from(context).inflate(LayoutResources.checkedIcon, this);
        iconView = findViewById(IdResources.iconView);
    }

    @Override
    public void setCheckFraction(float progress) {
        if (!changeIconColor) return;
        applyTint(evaluateColor(progress,
                isChecked() ? inactiveColor : activeColor,
                isChecked() ? activeColor : inactiveColor));
    }

    /**
     * SRC_IN keeps the icon's alpha shape and replaces its colors with the given color.
     */
    protected void applyTint(int color) {
        if (icon != null)
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setChangeIconColor(boolean changeIconColor) {
        this.changeIconColor = changeIconColor;
    }

    /**
     * Applies the tint of the current state at once, without waiting for a check animation.
     */
    public void setDrawableIcon(@DrawableRes int iconId){
        icon = AppCompatResources.getDrawable(getContext(), iconId);
        updateIcon();
        applyTint(isChecked() || !changeIconColor ? activeColor : inactiveColor);
    }

    public void setDrawableIcon(Drawable drawable){
        icon = drawable;
        updateIcon();
        applyTint(isChecked() || !changeIconColor ? activeColor : inactiveColor);
    }

}
