/*
 * Re-exports seven dimension resource ids; they are only ids, so callers still have to resolve
 * them to pixel sizes through Resources.
 */
package lib.widget.core;

import app.view.R;

/**
 * Integer aliases for the shaper widgets' default dimension ids held in R.
 */
public final class DimenResources {
    public static final int radius = R.dimen.shaper_radius;
    public static final int strokeWidth = R.dimen.shaper_stroke_width;
    public static final int paddingExtra = R.dimen.shaper_padding_extra;
    /**
     * Horizontal and vertical shadow offsets have separate ids and go together with shadowRadius.
     */
    public static final int shadowDx = R.dimen.shaper_shadow_dx;
    public static final int shadowDy = R.dimen.shaper_shadow_dy;
    public static final int shadowRadius = R.dimen.shaper_shadow_radius;
    public static final int textSize = R.dimen.shaper_text_size;
}
