/*
 * Both are compile-time constants, so they are inlined into callers, and a change takes effect
 * only once those callers are recompiled.
 */
package com.fenlavo.view.widget.shaper;

import android.graphics.Color;

/**
 * Text and icon colours used when the layout sets none: active on the checked fill, inactive on
 * the unchecked one.
 */
public final class ShaperDefaults {
    public static final int ACTIVE_COLOR = Color.WHITE;
    public static final int INACTIVE_COLOR = Color.DKGRAY;
}
