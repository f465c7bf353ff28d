/*
 * List row with a label, a value text, a checkbox and a jump arrow, inflated from city_list_item
 * and reached through getters and setters. The attribute constructor reads the MoreSettingItemView
 * attributes for the texts, the checked state and whether to show the checkbox or the value, and
 * shows the arrow only when neither is shown. The context-only constructor, which
 * ActivityCityView's adapter uses, reads no attributes, so the children start as the layout file
 * defines them.
 */
package dordevia.huidian.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dordevia.huidian.R;

public class CityItemView extends LinearLayout {
	TextView text_operation;
	TextView text_value;
	/**
	 * Package-private so ActivityCityView can make it unclickable.
	 */
	CheckBox checkbox;
	ImageView jumpgoto;

	public CityItemView(Context context) {
		super(context);
		initView(context);
	}

	public CityItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The row must be inflated before initViewData writes to its children, and the array is
		// recycled only after all reads.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MoreSettingItemView);

		initView(context);
		initViewData(typedArray);

		typedArray.recycle();
	}

	public CharSequence getOperation() {
		return this.text_operation.getText();
	}

	public void setOperation(CharSequence operation) {
		text_operation.setText(operation);
	}

	public CharSequence getValue() {
		return text_value.getText();
	}

	public void setValue(CharSequence value) {
		text_value.setText(value);
	}

	public boolean getChecked() {
		return checkbox.isChecked();
	}

	public void setChecked(boolean checked) {
		checkbox.setChecked(checked);
	}

	public boolean getValueVisible() {
		return (text_value.getVisibility()) == VISIBLE;
	}

	public void setValueVisible(boolean show) {
		text_value.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public boolean getCheckboxVisible() {
		return checkbox.getVisibility() == VISIBLE;
	}

	public void setCheckboxVisible(boolean show) {
		checkbox.setVisibility(show ? VISIBLE : View.GONE);
	}

	public void setJumpGotoVisible(boolean show) {
		jumpgoto.setVisibility(show ? VISIBLE : View.GONE);
	}
	
	public void setJumpGotoSrc(int resId) {
		jumpgoto.setImageResource(resId);
	}

	private void initViewData(TypedArray typedArray) {
		CharSequence operationText = typedArray.getString(R.styleable.MoreSettingItemView_operation);

		CharSequence valueText = typedArray.getString(R.styleable.MoreSettingItemView_value);

		// All the booleans default to false, so with no attributes the checkbox and the value are
		// hidden, the box is unchecked and the arrow is shown.
		boolean isChecked = typedArray.getBoolean(R.styleable.MoreSettingItemView_checked, false);

		boolean chooseChecked = typedArray.getBoolean(R.styleable.MoreSettingItemView_show_checkbox, false);

		boolean chooseValue = typedArray.getBoolean(R.styleable.MoreSettingItemView_show_value, false);

		// A null text leaves the layout's own text unchanged.
		if (operationText != null) {
			text_operation.setText(operationText);
		}

		if (valueText != null) {
			text_value.setText(valueText);
		}

		checkbox.setChecked(isChecked);
		checkbox.setVisibility(chooseChecked ? VISIBLE : View.GONE);
		text_value.setVisibility(chooseValue ? VISIBLE : View.GONE);

		jumpgoto.setVisibility(chooseChecked || chooseValue ? View.GONE
				: VISIBLE);

	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.city_list_item, this,
				true);
		text_operation = (TextView) findViewById(R.id.text_operation);
		text_value = (TextView) findViewById(R.id.text_value);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		jumpgoto = (ImageView) findViewById(R.id.justgoto);
	}
}
