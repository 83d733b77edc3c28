/*
 * Immutable once built: index, label and value are fixed by the constructor and only read through
 * getters, so changing a choice means making a new item.
 */
package app.alarm.model;

/**
 * One choice in a drop-down: an index, the label shown and the value it stands for.
 */
public class IntervalItem {

    private final int index;
    private final String label;
    private final long value;

    public IntervalItem(int index, String label, long value) {
        this.index = index;
        this.label = label;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public long getValue() {
        return value;
    }
}
