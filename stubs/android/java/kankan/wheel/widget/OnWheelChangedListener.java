// Stand-in for the kankan android-wheel library, which no package registry serves;
// written for this app from its own callers, with only what they use.
package kankan.wheel.widget;

/** Told whenever a {@link WheelView}'s current item changes. */
public interface OnWheelChangedListener {
    /** Called with the item index before and after the change. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
