/*
 * Re-exports four drawable ids under short names: a tint and an icon each for the pinned and
 * unpinned states.
 */
package lib.sdk.alarm;

import app.alarm.res.R;

/**
 * Integer aliases for AlarmView's pin drawable ids held in R.
 */
public final class DrawableIds {
    public static final int pinnedTint = R.drawable.pinned_tint;
    public static final int unpinnedTint = R.drawable.unpinned_tint;
    public static final int pinnedIcon = R.drawable.pinned_icon;
    public static final int unpinnedIcon = R.drawable.unpinned_icon;
}
