/*
 * One row of a settings screen, inflated from more_list_item into this LinearLayout: operation
 * text, a value, a checkbox and an arrow. The constructor reads the MoreSettingItemView styled
 * attributes from XML, applies them once and then recycles the TypedArray. The public setters
 * change the value and the checkbox afterwards.
 */
package dordevia.huidian.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dordevia.huidian.R;

/**
 * 设置界面的一行：名称、值、复选框和跳转箭头，由布局属性
 * operation、value、checked、show_checkbox、show_value、show_jumpgoto 初始化
 */
public class MoreSettingItemView extends LinearLayout {
	TextView text_operation;
	TextView text_value;
	CheckBox checkbox;
	ImageView jumpgoto;

	public MoreSettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Obtained before initView but read only after it, because initViewData needs the child
		// views to exist.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MoreSettingItemView);

		initView(context);
		initViewData(a);

		// Recycled after use; the TypedArray must not be read afterwards.
		a.recycle();
	}

	public void setValue(String value) {
		text_value.setText(value);
	}

	public boolean getChecked() {
		return checkbox.isChecked();
	}

	public void setChecked(boolean checked) {
		checkbox.setChecked(checked);
	}

	public CompoundButton getCheckbox() {
		return checkbox;
	}

	private void initViewData(TypedArray a) {
		CharSequence operationText = a.getString(R.styleable.MoreSettingItemView_operation);
		CharSequence valueText = a.getString(R.styleable.MoreSettingItemView_value);
		boolean isChecked = a.getBoolean(R.styleable.MoreSettingItemView_checked, false);
		boolean showCheckbox = a.getBoolean(R.styleable.MoreSettingItemView_show_checkbox, false);
		boolean showValue = a.getBoolean(R.styleable.MoreSettingItemView_show_value, false);
		// By default the checkbox and value are hidden and unchecked while the arrow shows, so a
		// row with no attributes is just a label with an arrow.
		boolean showJumpgoto = a.getBoolean(R.styleable.MoreSettingItemView_show_jumpgoto, true);

		// A null attribute leaves the layout's own text in place.
		if (operationText != null) {
			text_operation.setText(operationText);
		}
		if (valueText != null) {
			text_value.setText(valueText);
		}

		checkbox.setChecked(isChecked);
		checkbox.setVisibility(showCheckbox ? VISIBLE : View.GONE);
		text_value.setVisibility(showValue ? VISIBLE : View.GONE);
		jumpgoto.setVisibility(showJumpgoto ? VISIBLE : View.GONE);
	}

	private void initView(Context context) {
		// attachToRoot true adds the inflated children directly to this layout, so findViewById on
		// this view finds them.
		LayoutInflater.from(context).inflate(R.layout.more_list_item, this, true);
		text_operation = (TextView) findViewById(R.id.text_operation);
		text_value = (TextView) findViewById(R.id.text_value);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		jumpgoto = (ImageView) findViewById(R.id.justgoto);
	}
}
