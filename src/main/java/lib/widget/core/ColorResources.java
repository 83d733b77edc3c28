/*
 * Re-exports seven colour resource ids under short names for the shaper widgets.
 */
package lib.widget.core;

import app.view.R;

/**
 * Integer aliases for the shaper widgets' default colour ids held in R.
 */
public final class ColorResources {
    public static final int shadowColor = R.color.shaper_shadow;
    public static final int strokeColor = R.color.shaper_stroke;
    public static final int checkedColor = R.color.shaper_checked;
    public static final int uncheckedColor = R.color.shaper_unchecked;
    public static final int checkedPressedColor = R.color.shaper_checked_pressed;
    public static final int uncheckedPressedColor = R.color.shaper_unchecked_pressed;
    /**
     * This is a colour id, unlike the styleable index of the same name in ShaperStyleable, so the
     * two cannot be used in place of each other.
     */
    public static final int secondShadowColor = R.color.shaper_second_shadow;
}
