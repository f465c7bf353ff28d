// Stand-in for the kankan wheel widget's WheelView, which no registry serves: a small vertical
// number picker showing the item before, the current item and the item after; tapping the item
// before or after moves to it. Only the members the app calls (and the XML constructor).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends LinearLayout {

	private NumericWheelAdapter adapter;
	private int currentItem = 0;
	private final TextView prevText;
	private final TextView currentText;
	private final TextView nextText;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		prevText = addRow(context, Color.GRAY);
		currentText = addRow(context, Color.BLACK);
		currentText.setTypeface(Typeface.DEFAULT_BOLD);
		nextText = addRow(context, Color.GRAY);
		prevText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(currentItem - 1);
			}
		});
		nextText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(currentItem + 1);
			}
		});
	}

	private TextView addRow(Context context, int color) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(color);
		tv.setTextSize(20);
		tv.setPadding(0, 8, 0, 8);
		addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public void setViewAdapter(NumericWheelAdapter viewAdapter) {
		adapter = viewAdapter;
		currentItem = 0;
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index; an index outside the adapter's items is ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		currentItem = index;
		showItems();
	}

	private void showItems() {
		prevText.setText(adapter == null ? null : adapter.getItemText(currentItem - 1));
		currentText.setText(adapter == null ? null : adapter.getItemText(currentItem));
		nextText.setText(adapter == null ? null : adapter.getItemText(currentItem + 1));
	}
}
