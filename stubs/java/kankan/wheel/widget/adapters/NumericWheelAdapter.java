// Stand-in for the kankan wheel widget's NumericWheelAdapter, which no registry serves: the
// numbers min..max, each shown with a String.format pattern. Besides the constructor the app
// calls, it has the two accessors WheelView reads.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/** The text of item index, or null outside 0..getItemsCount()-1. */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
