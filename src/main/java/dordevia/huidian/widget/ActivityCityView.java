/*
 * Two-level city picker list. It starts with the group list from Cache and, when a group with
 * children is tapped, swaps in that group's child list. Tapping any other row toggles it as the
 * single selection, updates the checkbox marks on the visible rows and reports the city, or null
 * on deselection, to OnCitySelectedListener. The inner adapter reads listData, isRoot records
 * which level it holds, and backToRoot returns to the groups; the starting selection id comes from
 * ConfigUtils.
 */
package dordevia.huidian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import dordevia.huidian.common.Cache;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.domain.City;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityCityView extends ListView implements
		AdapterView.OnItemClickListener {

	private List<City> groupList;
	/**
	 * Child lists keyed by a group's id; they are used both to drill down and to decide which root
	 * rows show the jump arrow.
	 */
	private Map<String, List<City>> childListMap;
	private String selectedCityId;
	ActivityCityAdapter cityAdapter;
	private OnCitySelectedListener onCitySelectedListener;
	private OnLoadDataListener onLoadDataListener;
	private boolean isRoot = true;
	/**
	 * The list the adapter shows: groupList at root, or one group's child list after drilling
	 * down.
	 */
	private List<City> listData = new ArrayList<City>();

	public ActivityCityView(Context context) {
		super(context);
		init();
	}

	public ActivityCityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ActivityCityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		selectedCityId = ConfigUtils.getString(this.getContext(),
				"2");
		initEvents();
		initData();
	}

	private void initEvents() {
		this.setOnItemClickListener(this);
	}

	private void initData() {
		groupList = (List<City>) Cache.get("CACHE_CITY_GROUP_LIST");
		childListMap = (Map<String, List<City>>) Cache.get("CACHE_CITY_CHILD_MAP");
		cityAdapter = new ActivityCityAdapter();
		// With no cached groups the list shows empty rows instead of failing on null.
		if (groupList == null) {
			groupList = new ArrayList<City>();
		}
		listData = groupList;
		if (onLoadDataListener != null) {
			onLoadDataListener.afterLoadData();
		}
		this.setAdapter(cityAdapter);
	}

	public void setOnCitySelectedListener(
			OnCitySelectedListener onCitySelectedListener) {
		this.onCitySelectedListener = onCitySelectedListener;
	}

	public void setOnLoadDataListener(OnLoadDataListener onLoadDataListener) {
		this.onLoadDataListener = onLoadDataListener;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		City city = listData.get(position);
		// Drills down only from the root and only for groups whose child list is non-empty; child
		// rows and childless groups fall through to selection.
		if (isRoot && childListMap.get(city.getId()).size() > 0) {
			isRoot = false;
			listData = childListMap.get(city.getId());
			// Setting the same adapter again makes the list rebuild its rows from the new
			// listData.
			this.setAdapter(this.getAdapter());
		} else {
			CityItemView newView = (CityItemView) view;
			if (!city.getId().equals(selectedCityId)) {
				// last minus first is one less than the number of visible rows, so the loop uses
				// <=. With first 3 and last 7, count is 4 and children 0 to 4 lose their mark;
				// rows off screen are rebuilt by getView from selectedCityId.
				int count = this.getLastVisiblePosition()
						- this.getFirstVisiblePosition();
				for (int i = 0; i <= count; i++) {
					((CityItemView) this.getChildAt(i)).setCheckboxVisible(false);
				}
				newView.setCheckboxVisible(true);
				selectedCityId = city.getId();
				if (onCitySelectedListener != null) {
					onCitySelectedListener.onCitySelected(city);
				}
			} else {
				// Tapping the city that is already selected clears the selection.
				newView.setCheckboxVisible(false);
				selectedCityId = null;
				if (onCitySelectedListener != null) {
					onCitySelectedListener.onCitySelected(null);
				}
			}
		}
	}

	class ActivityCityAdapter extends BaseAdapter {
		public ActivityCityAdapter() {
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public City getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new row on every call and ignores convertView, so each row's marks come
			// only from the current selection state.
			CityItemView view = new CityItemView(getContext());
			City city = getItem(position);
			if (city.getName() != null) {
				view.setOperation(city.getName());
			}
			try {
				// The jump arrow shows only at root and only for groups with children; the catch
				// absorbs a group that has no entry in the child map.
				if (isRoot && city != null
						&& childListMap.get(city.getId()).size() > 0) {
					view.setJumpGotoVisible(true);
				} else {
					view.setJumpGotoVisible(false);
				}
			} catch (Exception e) {
				//no Province has child.
				e.printStackTrace();
			}

			// The box is always checked, so whether a row looks selected depends only on whether
			// its checkbox is visible.
			view.setChecked(true);
			if (selectedCityId != null && city.getId().equals(selectedCityId))
				view.setCheckboxVisible(true);
			else
				view.setCheckboxVisible(false);
			// Not clickable, so taps reach the list's item click instead of toggling the box.
			view.checkbox.setClickable(false);
			return view;
		}

	}

	public interface OnCitySelectedListener {
		public void onCitySelected(City city);
	}

	public interface OnLoadDataListener {
		public void beforeLoadData();

		public void afterLoadData();
	}

	/**
	 * Does nothing when the list is already at root.
	 */
	public void backToRoot() {
		if (!isRoot) {
			isRoot = true;
			listData = groupList;
			this.setAdapter(this.getAdapter());
		}
	}

	public boolean isRoot() {
		return isRoot;
	}

}
