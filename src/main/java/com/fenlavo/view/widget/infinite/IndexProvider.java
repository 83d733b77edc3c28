/*
 * Supplies an index through getIndex; InfiniteCheckBox.setBunch calls it first.
 */
package com.fenlavo.view.widget.infinite;

public class IndexProvider {
    public int getIndex() {
        throw null;
    }
}
