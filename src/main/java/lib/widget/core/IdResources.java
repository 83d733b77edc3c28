/*
 * Re-exports two view ids, one for an icon view and one for a text view.
 */
package lib.widget.core;

import app.view.R;

/**
 * Integer aliases for the shaper widgets' view ids held in R.
 */
public final class IdResources {
    public static final int iconView = R.id.icon_view;
    public static final int textView = R.id.text_view;
}
