/*
 * Callbacks for InfiniteCheckBox's animated state changes, fired when the color animation starts
 * and when it ends.
 */
package com.fenlavo.view.widget.infinite;

import android.view.View;

public interface CheckedChangeListener<T extends View> {
    void onSettled(T view, CheckState state);

    void onStarted(T view, CheckState state);

    final class Defaults {
        public static <T extends View> void onSettled(CheckedChangeListener<T> checkedChangeListener, T view, CheckState state) {
        }
    }
}
