/*
 * Shows a text field that drops a two-level expandable list of City entries below itself when
 * tapped and then displays the picked city's name. CityAdapter holds the groups and a map from
 * group id to child list, filled through refresh. The click listeners read from it, set currentId
 * and the text, optionally write the id under config key "2" and the name under
 * "CITY_NAME_SELECTED", then notify the listener. Construction runs initView, initEvents and
 * initData in order; initData restores currentId from the stored id, and loadDefaultCity restores
 * the shown name too.
 */
package dordevia.huidian.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.DipUtil;
import dordevia.huidian.common.L;
import dordevia.huidian.domain.City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComboCityView extends TextView {
	
	private ExpandableListView listView;

	private CityAdapter cityAdapter;
	/**
	 * Id of the selected city, replaced by the stored value at construction and reset to "-1" by
	 * each refresh.
	 */
	private String currentId = "-1";
	private PopupWindow pop;

	// 默认将选中的结果变更写入配置
	private boolean saveAsConfig = true;

	public ComboCityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setOnCitySelectedListener(
			OnCitySelectedListener onCitySelectedListener) {
		this.onCitySelectedListener = onCitySelectedListener;
	}

	public void setSaveAsConfig(boolean saveAsConfig) {
		this.saveAsConfig = saveAsConfig;
	}

	public String getCurrentId() {
		return currentId;
	}

	private OnCitySelectedListener onCitySelectedListener;

	public ComboCityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ComboCityView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The context argument is not used, since each step calls getContext(); initView must run
	 * first because the other two use listView and pop.
	 */
	private void init(Context context) {
		initView();
		initEvents();
		initData();
	}

	/**
	 * Restores the last saved selection without opening the popup, reading the same two keys the
	 * click handlers write: the name becomes the text and the id becomes currentId.
	 */
	public void loadDefaultCity(){
		String cityName = ConfigUtils.getString(
				getContext(), "CITY_NAME_SELECTED");
		currentId = ConfigUtils.getString(
				getContext(), "2");
		setText(cityName);
	}
	
	private void initView() {

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setTextColor(getResources().getColor(R.color.black));

		View view = inflater.inflate(R.layout.widget_combo_city_view, null);

		listView = (ExpandableListView) view.findViewById(android.R.id.list);
		listView.setGroupIndicator(null);

		pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true); // 设置PopupWindow可获得焦点
		pop.setOutsideTouchable(true); // 设置PopupWindow可触摸补充区域

		// 需要设置一个透明背景才行
		pop.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initEvents() {

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					// 取得宽度
					int width = getWidth();
					// Popup width in pixels has a floor of 200, so a 120 px field opens a 200 px
					// popup.
					if (width < 200) {
						width = 200;
					}
					pop.setWidth(width);
					pop.showAsDropDown(v, 0, 0);
				}
			}
		});

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				final City city = cityAdapter.getGroup(groupPosition);

				// 是否有二级城市，如果有，忽略点击
				int childCount = cityAdapter.getChildrenCount(groupPosition);

				L.d("子节点", childCount + "");

				// Only a group with no child cities is picked directly; for one with children
				// nothing is selected, and the false return lets the list expand or collapse it.
				if (childCount == 0) {
					currentId = city.getId();

					if (saveAsConfig) {
						ConfigUtils.put(getContext(), "2",
								city.getId());
						ConfigUtils.put(getContext(),
								"CITY_NAME_SELECTED",
								city.getName());
					}

					setText(city.getName());

					pop.dismiss();

					if (onCitySelectedListener != null) {
						onCitySelectedListener.onCitySelected(city);
					}
				}
				return false;
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Every child is selected as it is, whatever its position, and only its own id and
				// name are saved.
				pop.dismiss();

				City city = cityAdapter.getChild(groupPosition, childPosition);

				currentId = city.getId();

				if (saveAsConfig) {
					ConfigUtils.put(getContext(), "2",
							city.getId());
					ConfigUtils.put(getContext(),
							"CITY_NAME_SELECTED",
							city.getName());
				}

				setText(city.getName());

				if (onCitySelectedListener != null) {
					onCitySelectedListener.onCitySelected(city);
				}

				return false;
			}
		});
	}

	private void initData() {
		cityAdapter = new CityAdapter();
		listView.setAdapter(cityAdapter);
		
		// Reads the saved id so getCurrentId reflects the earlier selection before any click; the
		// text is not set here.
		currentId = ConfigUtils.getString(getContext(), "2");
	}

	public CityAdapter getCityAdapter() {
		return cityAdapter;
	}

	public interface OnCitySelectedListener {
		public void onCitySelected(City city);
	}

	// 二级菜单适配器
	public class CityAdapter extends BaseExpandableListAdapter {

		/**
		 * groupList is the top level and childListMap keys child lists by group id; a group
		 * missing from the map reports zero children.
		 */
		private List<City> groupList = new ArrayList<City>();
		private Map<String, List<City>> childListMap = new HashMap<String, List<City>>();

		/**
		 * Keeps the passed list and map by reference, resets currentId to "-1" and redraws; a null
		 * groups list yields zero groups.
		 */
		public void refresh(List<City> groups, Map<String, List<City>> childs) {

			currentId = "-1";

			groupList = groups;
			childListMap = childs;

			notifyDataSetChanged();
		}

		@Override
		public City getChild(int groupPosition, int childPosition) {
			// Relies on the group's id being a key in the map, which holds for any childPosition
			// below getChildrenCount.
			return childListMap.get(groupList.get(groupPosition).getId()).get(
					childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positional ids, consistent with hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			String value = getChild(groupPosition, childPosition).getName();

			return getChildView(value);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			String key = groupList.get(groupPosition).getId();
			return childListMap.containsKey(key) ? childListMap.get(key).size()
					: 0;
		}

		@Override
		public City getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupList == null ? 0 : groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String value = getGroup(groupPosition).getName();
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.list_group, null);
			TextView titleTxt = ((TextView) view.findViewById(R.id.title));
			ImageView indicatorIv = (ImageView) view
					.findViewById(R.id.indicator);
			titleTxt.setText(value);

			// Arrow hidden for childless groups, otherwise down when expanded and right when
			// collapsed.
			if (getChildrenCount(groupPosition) == 0) {
				indicatorIv.setVisibility(View.GONE);
			} else {
				if (isExpanded) {
					indicatorIv.setImageResource(R.drawable.down);
				} else {
					indicatorIv.setImageResource(R.drawable.right);
				}
			}

			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Child rows are built in code rather than inflated, with 16sp text, 18dp left padding and
		 * 5dp vertical padding.
		 */
		public TextView getChildView(String name) {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			TextView textView = new TextView(getContext());
			textView.setTextSize(16);
			textView.setLayoutParams(layoutParams);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(DipUtil.convertDip(18, getContext()),
					DipUtil.convertDip(5, getContext()), 0,
					DipUtil.convertDip(5, getContext()));
			textView.setText(name);
			textView.setBackgroundResource(R.drawable.list_item_selector_no_corners);
			return textView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean b = false;

		// The first BACK event closes the popup and is consumed; held-key repeats and other keys
		// fall through to TextView.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			pop.dismiss();
			return true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

}
