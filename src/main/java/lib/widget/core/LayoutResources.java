/*
 * Re-exports two layout resource ids, one for the checked icon and one for the checked text
 * button.
 */
package lib.widget.core;

import app.view.R;

/**
 * Integer aliases for the shaper widgets' layout ids held in R.
 */
public final class LayoutResources {
    public static final int checkedIcon = R.layout.checked_icon;
    public static final int checkedTextButton = R.layout.checked_text_button;
}
