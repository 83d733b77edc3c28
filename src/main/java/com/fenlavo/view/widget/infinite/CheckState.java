/*
 * Holds one selectable state for InfiniteCheckBox: whether it counts as checked, an optional icon,
 * and an integer value. Its setters return the same object, so a state can be built in one chained
 * expression. Icons loaded by resource id are wrapped in an inset sized from display density.
 */
package com.fenlavo.view.widget.infinite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;

public final class CheckState {
    private boolean checked;

    private Drawable drawable;

    private int value;

    /**
     * 7dp below Lollipop and 12dp from Lollipop on; setDrawableRes applies this to every icon it
     * loads.
     */
    private static final int insetDp = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 7 : 12;

    public final Drawable getDrawable() {
        return drawable;
    }

    public final int getValue() {
        return value;
    }

    public final boolean isChecked() {
        return checked;
    }

    /**
     * Changes this object in place, which InfiniteCheckBox.setCheckedAnimated relies on to alter
     * the cycler's current state.
     */
    public final CheckState setChecked(boolean isChecked) {
        checked = isChecked;
        return this;
    }

    public final CheckState setDrawableRes(int drawableRes, Context ctx) {
        setDrawableInset(androidx.core.content.ContextCompat.getDrawable(ctx, drawableRes), ctx, insetDp);
        return this;
    }

    public final CheckState setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    /**
     * The inset applies to all four sides in pixels. An insetDp of 0 or less keeps the drawable
     * unwrapped. The product is truncated: at density 2.625, 12dp gives 31px.
     */
    public final CheckState setDrawableInset(Drawable drawable, Context ctx, int insetDp) {
        if (insetDp > 0) {
            drawable = new InsetDrawable(drawable, (int) (ctx.getResources().getDisplayMetrics().density * insetDp));
        }
        setDrawable(drawable);
        return this;
    }

    public final CheckState setValue(int value) {
        this.value = value;
        return this;
    }
}
