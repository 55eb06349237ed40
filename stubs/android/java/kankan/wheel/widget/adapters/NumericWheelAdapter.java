// Stand-in for the kankan android-wheel library, which no package registry serves;
// written for this app from its own callers, with only what they use.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** Supplies the whole numbers from min to max inclusive; item 0 is min. */
public class NumericWheelAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = Math.max(minValue, maxValue);
    }

    /** Number of items, max - min + 1. */
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /** Text of item {@code index}, or null when out of range. */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) return null;
        return Integer.toString(minValue + index);
    }
}
