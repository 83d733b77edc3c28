/*
 * Keeps an ordered list of CheckState objects with a current and a previous index, both -1 until
 * the first selection. setIndex and move store the old current index as previous and then wrap the
 * new one into range. getCurrent and getPrevious return null for any index outside the list.
 */
package com.fenlavo.view.widget.infinite;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.collections.CollectionsKt;

public final class StateCycler {

    private int currentIndex;

    private final int defaultIndex = -1;

    private final ArrayList<CheckState> states = new ArrayList<>();

    private int previousIndex;

    public StateCycler() {
        currentIndex = defaultIndex;
        previousIndex = defaultIndex;
    }

    // Keeps the index cycling within the list bounds
    private final void wrapIndex() {
        int size = states.size();
        if (currentIndex >= size) {
            // Past the end goes to 0 rather than modulo: with 3 states, both 3 and 5 become 0.
            this.currentIndex = defaultIndex + 1;
        }
        if (this.currentIndex < 0) {
            // Below zero goes to the last state: with 3 states, -1 becomes 2, while with no states
            // -1 stays -1.
            this.currentIndex = size - 1;
        }
    }

    public final CheckState getCurrent() {
        return CollectionsKt.getOrNull(states, currentIndex);
    }

    public final CheckState getPrevious() {
        return CollectionsKt.getOrNull(states, previousIndex);
    }

    public final void setStates(CheckState... states) {
        this.states.clear();
        // The indices are not reset, so callers select an index after replacing the list.
        this.states.addAll(Arrays.asList(states));
    }

    public final StateCycler setIndex(int index) {
        previousIndex = currentIndex;
        currentIndex = index;
        wrapIndex();
        return this;
    }

    public final StateCycler move(boolean forward) {
        // Unlike setIndex, an empty list leaves both indices untouched.
        if (states.size() == 0) {
            return this;
        }
        previousIndex = currentIndex;
        currentIndex = forward ? currentIndex + 1 : currentIndex - 1;
        wrapIndex();
        return this;
    }
}
