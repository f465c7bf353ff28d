/*
 * Shows a text field that, when tapped, drops a two-level expandable list of Cbd entries below
 * itself and then displays the chosen entry's name. The nested CbdAdapter holds the groups and a
 * map from group id to child list, filled through refresh. The click listeners read from the
 * adapter, update currentId and the text, optionally write big id, small id and name through
 * ConfigUtils, and notify the listener. Construction runs initView, initEvents and initData in
 * that order, and the listeners only touch cbdAdapter once a click arrives, after initData has
 * created it.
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
import dordevia.huidian.domain.Cbd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广场级联选择控件
 */
public class ComboCbdView extends TextView {

	private ExpandableListView listView;

	private CbdAdapter cbdAdapter;
	/**
	 * Id of the last selection, "-1" before any pick and again after each refresh. A leaf group,
	 * or a group picked through its leading "-1" child, stores the group's id here; any other
	 * child stores its own id.
	 */
	private String currentId = "-1";
	private PopupWindow pop;
	// 默认将选中的结果变更写入配置
	private boolean saveAsConfig = true;

	public ComboCbdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setOnCbdSelectedListener(
			OnCbdSelectedListener onCbdSelectedListener) {
		this.onCbdSelectedListener = onCbdSelectedListener;
	}

	public void setSaveAsConfig(boolean saveAsConfig) {
		this.saveAsConfig = saveAsConfig;
	}

	public String getCurrentId() {
		return currentId;
	}

	private OnCbdSelectedListener onCbdSelectedListener;

	public ComboCbdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComboCbdView(Context context) {
		super(context);
		init();
	}

	/**
	 * Order matters: initView creates listView and pop, which initEvents attaches listeners to and
	 * initData gives the adapter.
	 */
	private void init() {
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.widget_combo_cbd_view, null);

		listView = (ExpandableListView) view.findViewById(android.R.id.list);
		listView.setGroupIndicator(null);

		setTextColor(getResources().getColor(R.color.black));

		pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true); // 设置PopupWindow可获得焦点
		pop.setOutsideTouchable(true); // 设置PopupWindow可触摸补充区域

		// 需要设置一个透明背景才行
		pop.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initEvents() {

		// Tapping the field toggles the popup, so a second tap while it is open closes it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					// 取得宽度
					int width = getWidth();
					// Popup width in pixels has a floor of 200, so a 150 px field opens a 200 px
					// popup and a 320 px field opens a 320 px one.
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
				final Cbd cbd = cbdAdapter.getGroup(groupPosition);

				// 是否有子节点，如果有，忽略点击
				int childCount = cbdAdapter.getChildrenCount(groupPosition);

				L.d("子节点", childCount + "");

				if (childCount == 0) {

					// 注意，这里的ID是一级ID
					currentId = cbd.getId();

					if (saveAsConfig) {
						ConfigUtils.put(getContext(),
								"CBD_BIG_ID_SELECTED",
								cbd.getId());
						ConfigUtils.put(getContext(),
								"CBD_SMALL_ID_SELECTED", "-1");
						ConfigUtils.put(getContext(),
								"CBD_NAME_SELECTED",
								cbd.getName());
					}

					setText(cbd.getName());

					pop.dismiss();

					if (onCbdSelectedListener != null) {
						onCbdSelectedListener.onCbdSelected(cbd);
					}
				}
				// Returning false lets the list's default handling run, so a group with children
				// expands or collapses instead of being selected.
				return false;
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Closing first means the popup closes for both branches below.
				pop.dismiss();

				Cbd cbd = cbdAdapter.getChild(groupPosition, childPosition);

				// 点击的是全部，还是得获取一级节点
				if (childPosition == 0 && "-1".equals(cbd.getId())) {
					// A leading child with id "-1" stands for the whole group: the group becomes
					// the selection and is saved with small id "-1", the same as a leaf group
					// click.
					cbd = cbdAdapter.getGroup(groupPosition);

					// 共享配置到外部
					if (saveAsConfig) {
						ConfigUtils.put(getContext(),
								"CBD_BIG_ID_SELECTED",
								cbd.getId());
						ConfigUtils.put(getContext(),
								"CBD_SMALL_ID_SELECTED",
								"-1");
						ConfigUtils.put(getContext(),
								"CBD_NAME_SELECTED",
								cbd.getName());
					}
				} else {

					// 共享配置到外部
					if (saveAsConfig) {
						// Any other child is saved as its parent id plus its own id, so pid "3"
						// and id "17" give big "3" and small "17".
						ConfigUtils.put(getContext(),
								"CBD_BIG_ID_SELECTED",
								cbd.getPid());
						ConfigUtils.put(getContext(),
								"CBD_SMALL_ID_SELECTED",
								cbd.getId());
						ConfigUtils.put(getContext(),
								"CBD_NAME_SELECTED",
								cbd.getName());
					}
				}

				// Read after the branch, so for the "all" row this is the group's id, not "-1".
				currentId = cbd.getId();

				setText(cbd.getName());

				if (onCbdSelectedListener != null) {
					onCbdSelectedListener.onCbdSelected(cbd);
				}

				return false;
			}
		});
	}

	private void initData() {
		cbdAdapter = new CbdAdapter();
		listView.setAdapter(cbdAdapter);
	}

	public CbdAdapter getCbdAdapter() {
		return cbdAdapter;
	}

	public interface OnCbdSelectedListener {
		public void onCbdSelected(Cbd cbd);
	}

	/**
	 * groupList is the top level and childListMap keys each child list by its group's id; a group
	 * with no key in the map has zero children.
	 */
	public class CbdAdapter extends BaseExpandableListAdapter {

		private List<Cbd> groupList = new ArrayList<Cbd>();
		private Map<String, List<Cbd>> childListMap = new HashMap<String, List<Cbd>>();

		/**
		 * Keeps the given list and map by reference, resets currentId to "-1" and redraws. A null
		 * groups list yields zero groups through getGroupCount.
		 */
		public void refresh(List<Cbd> groups, Map<String, List<Cbd>> childs) {

			currentId = "-1";

			groupList = groups;
			childListMap = childs;

			notifyDataSetChanged();
		}

		@Override
		public Cbd getChild(int groupPosition, int childPosition) {
			// Looks children up by the group's id; the list only asks for positions below
			// getChildrenCount, so the key is present.
			return childListMap.get(groupList.get(groupPosition).getId()).get(
					childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, consistent with hasStableIds returning false.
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
		public Cbd getGroup(int groupPosition) {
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

			// No arrow for a childless group; otherwise down when expanded and right when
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
		 * Child rows are built in code rather than inflated, with 16sp text and dp padding
		 * converted to pixels by DipUtil.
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

		// Only the first BACK event closes the popup and is consumed; held-key repeats and all
		// other keys go to TextView.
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
