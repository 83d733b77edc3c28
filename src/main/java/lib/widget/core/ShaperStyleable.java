/*
 * Gathers the shaper widgets' styleable arrays and attribute indices in one class. Each int[] is
 * an attribute set to pass to obtainStyledAttributes, and each int is a position in the TypedArray
 * that call returns. An index therefore only means something when used with the array it was
 * generated for.
 */
package lib.widget.core;

import app.view.R;

/**
 * Aliases for the shaper widgets' styleable arrays and attribute indices held in R.
 */
public final class ShaperStyleable {
    /**
     * This field refers to the same array object as R.styleable.ShaperView, so it must not be
     * modified. All the ShaperView_ indices below, and also shape, gradientAngle and
     * secondShadowColor, index into it.
     */
    public static final int[] baseShaper = R.styleable.ShaperView;
    public static final int shape = R.styleable.ShaperView_shape;
    public static final int gradientAngle = R.styleable.ShaperView_gradientAngle;
    /**
     * This is an attribute index into baseShaper, not the colour resource id of the same name in
     * ColorResources.
     */
    public static final int secondShadowColor = R.styleable.ShaperView_secondShadowColor;
    public static final int ShaperView_enabled = R.styleable.ShaperView_enabled;
    public static final int ShaperView_radius = R.styleable.ShaperView_radius;
    public static final int ShaperView_strokeWidth = R.styleable.ShaperView_strokeWidth;
    public static final int ShaperView_paddingExtra = R.styleable.ShaperView_paddingExtra;
    public static final int ShaperView_shadowEnabled = R.styleable.ShaperView_shadowEnabled;
    public static final int ShaperView_hardwareShadow = R.styleable.ShaperView_hardwareShadow;
    public static final int ShaperView_shadowDx = R.styleable.ShaperView_shadowDx;
    public static final int ShaperView_shadowDy = R.styleable.ShaperView_shadowDy;
    public static final int ShaperView_shadowRadius = R.styleable.ShaperView_shadowRadius;
    public static final int ShaperView_shadowColor = R.styleable.ShaperView_shadowColor;
    public static final int ShaperView_strokeEnabled = R.styleable.ShaperView_strokeEnabled;
    public static final int ShaperView_strokeColor = R.styleable.ShaperView_strokeColor;
    /**
     * These four fill-colour indices match by name the checked, unchecked and pressed colour ids
     * in ColorResources.
     */
    public static final int ShaperView_checkedColor = R.styleable.ShaperView_checkedColor;
    public static final int ShaperView_uncheckedColor = R.styleable.ShaperView_uncheckedColor;
    public static final int ShaperView_checkedPressedColor = R.styleable.ShaperView_checkedPressedColor;
    public static final int ShaperView_uncheckedPressedColor = R.styleable.ShaperView_uncheckedPressedColor;

    /**
     * CheckedIcon_ indices belong to this array only; its icon, iconSize and colour attributes
     * have their own positions here.
     */
    public static final int[] CheckedIcon = R.styleable.CheckedIcon;
    public static final int CheckedIcon_icon = R.styleable.CheckedIcon_icon;
    public static final int CheckedIcon_iconSize = R.styleable.CheckedIcon_iconSize;
    public static final int CheckedIcon_activeColor = R.styleable.CheckedIcon_activeColor;
    public static final int CheckedIcon_inactiveColor = R.styleable.CheckedIcon_inactiveColor;

    /**
     * CheckedIconButton and CheckedTextButton share attribute names such as text, textSize and the
     * colours, but each index is generated for its own array, so CheckedIconButton_text cannot
     * stand in for CheckedTextButton_text.
     */
    public static final int[] CheckedIconButton = R.styleable.CheckedIconButton;
    public static final int CheckedIconButton_iconPadding = R.styleable.CheckedIconButton_iconPadding;
    public static final int CheckedIconButton_icon = R.styleable.CheckedIconButton_icon;
    public static final int CheckedIconButton_iconPosition = R.styleable.CheckedIconButton_iconPosition;
    public static final int CheckedIconButton_iconSize = R.styleable.CheckedIconButton_iconSize;
    public static final int CheckedIconButton_text = R.styleable.CheckedIconButton_text;
    public static final int CheckedIconButton_textSize = R.styleable.CheckedIconButton_textSize;
    public static final int CheckedIconButton_activeColor = R.styleable.CheckedIconButton_activeColor;
    public static final int CheckedIconButton_inactiveColor = R.styleable.CheckedIconButton_inactiveColor;
    /**
     * The checked and unchecked texts are separate indices from text itself.
     */
    public static final int CheckedIconButton_checkedText = R.styleable.CheckedIconButton_checkedText;
    public static final int CheckedIconButton_uncheckedText = R.styleable.CheckedIconButton_uncheckedText;

    public static final int[] CheckedTextButton = R.styleable.CheckedTextButton;
    public static final int CheckedTextButton_text = R.styleable.CheckedTextButton_text;
    public static final int CheckedTextButton_textSize = R.styleable.CheckedTextButton_textSize;
    public static final int CheckedTextButton_activeColor = R.styleable.CheckedTextButton_activeColor;
    public static final int CheckedTextButton_inactiveColor = R.styleable.CheckedTextButton_inactiveColor;
    public static final int CheckedTextButton_checkedText = R.styleable.CheckedTextButton_checkedText;
    public static final int CheckedTextButton_uncheckedText = R.styleable.CheckedTextButton_uncheckedText;
}
