// Stand-in for the kankan wheel widget: the items a wheel shows.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
    int getItemsCount();

    /**
     * The real interface supplies item views, not text.
     */
    CharSequence getItemText(int index);
}
