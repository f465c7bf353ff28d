/*
 * A TextView that opens a popup holding a two-level goods category list and then shows the chosen
 * category's name. Tapping the view toggles a PopupWindow wrapping an ExpandableListView backed by
 * GoodsTypeAdapter, which the owner fills through refresh(). A childless group, a child, or a
 * group's "all" child all go through select(). select() closes the popup, records the id, writes
 * the three config keys and then calls the listener. Groups that have children only expand or
 * collapse.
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
import dordevia.huidian.domain.GoodsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品分类级联选择控件
 * 选中的结果写入配置 GOODSTYPE_BIG_ID_SELECTED / GOODSTYPE_SMALL_ID_SELECTED("-1"为整组) / GOODSTYPE_NAME_SELECTED，
 * 然后通知监听器，监听器只负责重新加载。
 */
public class ComboGoodsTypeView extends TextView {

	private ExpandableListView listView;

	/**
	 * Created in init; the owner fills it through getGoodsTypeAdapter().refresh(...).
	 */
	private GoodsTypeAdapter goodsTypeAdapter;
	// "-1"表示未选择，refresh()时复位
	private String currentId = "-1";
	/**
	 * Created once in initView and reused for every show.
	 */
	private PopupWindow pop;

	private OnGoodsTypeSelectedListener onGoodsTypeSelectedListener;

	public ComboGoodsTypeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ComboGoodsTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComboGoodsTypeView(Context context) {
		super(context);
		init();
	}

	public void setOnGoodsTypeSelectedListener(
			OnGoodsTypeSelectedListener onGoodsTypeSelectedListener) {
		this.onGoodsTypeSelectedListener = onGoodsTypeSelectedListener;
	}

	public String getCurrentId() {
		return currentId;
	}

	public GoodsTypeAdapter getGoodsTypeAdapter() {
		return goodsTypeAdapter;
	}

	/**
	 * initView must run first, because initEvents attaches listeners to the listView and pop
	 * created there; the adapter is attached last.
	 */
	private void init() {
		initView();
		initEvents();
		goodsTypeAdapter = new GoodsTypeAdapter();
		listView.setAdapter(goodsTypeAdapter);
	}

	private void initView() {
		// Inflated without a parent, so the layout becomes the popup's content and not a child of
		// this TextView.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.widget_combo_goodstypes_view, null);

		listView = (ExpandableListView) view.findViewById(android.R.id.list);
		// Removes the default expand arrow, since getGroupView draws its own indicator.
		listView.setGroupIndicator(null);

		setTextColor(getResources().getColor(R.color.black));

		pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup receives key and touch input while it is shown.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// 需要设置一个背景，点击外部才能关闭
		pop.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initEvents() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					// 弹出框至少200像素宽
					int width = getWidth();
					if (width < 200) {
						width = 200;
					}
					// For example, a 150-pixel-wide view still opens a 200-pixel popup, while a
					// 300-pixel view opens a 300-pixel one.
					pop.setWidth(width);
					// Anchored directly below this view with no offset.
					pop.showAsDropDown(v, 0, 0);
				}
			}
		});

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 有子分类的一级分类只展开/收起，没有子分类的才作为选中结果
				if (goodsTypeAdapter.getChildrenCount(groupPosition) == 0) {
					GoodsType goodsType = goodsTypeAdapter.getGroup(groupPosition);
					select(goodsType, goodsType.getId(), "-1");
				}
				// Returning false lets the list still expand or collapse groups that have
				// children.
				return false;
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				GoodsType goodsType = goodsTypeAdapter.getChild(groupPosition, childPosition);
				// 点击的是“全部”，取一级分类
				if (childPosition == 0 && "-1".equals(goodsType.getId())) {
					goodsType = goodsTypeAdapter.getGroup(groupPosition);
					select(goodsType, goodsType.getId(), "-1");
				} else {
					select(goodsType, goodsType.getPid(), goodsType.getId());
				}
				// false keeps the list's default child-click handling.
				return false;
			}
		});
	}

	/**
	 * 记录选中的分类：写入配置，显示名称，关闭弹出框，再通知监听器
	 */
	private void select(GoodsType goodsType, String bigId, String smallId) {
		// Dismissed first, so the popup is closed before the listener starts its reload.
		pop.dismiss();

		// Holds the chosen item's id: the group id for a group or "all" entry, the child id
		// otherwise.
		currentId = goodsType.getId();

		// Written before the listener runs, so the listener can read the selection from config
		// when it reloads.
		ConfigUtils.put(getContext(), "GOODSTYPE_BIG_ID_SELECTED", bigId);
		ConfigUtils.put(getContext(), "GOODSTYPE_SMALL_ID_SELECTED", smallId);
		ConfigUtils.put(getContext(), "GOODSTYPE_NAME_SELECTED", goodsType.getName());

		setText(goodsType.getName());

		if (onGoodsTypeSelectedListener != null) {
			onGoodsTypeSelectedListener.onGoodsTypeSelected(goodsType);
		}
	}

	public interface OnGoodsTypeSelectedListener {
		public void onGoodsTypeSelected(GoodsType goodsType);
	}

	public class GoodsTypeAdapter extends BaseExpandableListAdapter {

		private List<GoodsType> groupList = new ArrayList<GoodsType>();
		private Map<String, List<GoodsType>> childListMap = new HashMap<String, List<GoodsType>>();

		/**
		 * 一级分类列表和以一级分类id为键的子分类表，直接引用不复制
		 */
		public void refresh(List<GoodsType> groups, Map<String, List<GoodsType>> childs) {
			// A new data set clears the current selection id.
			currentId = "-1";

			// Stored by reference; later edits to these collections appear only after another
			// notifyDataSetChanged.
			groupList = groups;
			childListMap = childs;

			notifyDataSetChanged();
		}

		@Override
		public GoodsType getChild(int groupPosition, int childPosition) {
			// Children are looked up by the group's id, so the map keys must equal the groups'
			// getId() values.
			return childListMap.get(groupList.get(groupPosition).getId()).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, consistent with hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Builds a new TextView on every call and ignores convertView.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			TextView textView = new TextView(getContext());
			textView.setTextSize(16);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Padding is 18dp on the left and 5dp top and bottom, converted to pixels for the
			// current density.
			textView.setPadding(DipUtil.convertDip(18, getContext()),
					DipUtil.convertDip(5, getContext()), 0,
					DipUtil.convertDip(5, getContext()));
			textView.setText(getChild(groupPosition, childPosition).getName());
			textView.setBackgroundResource(R.drawable.list_item_selector_no_corners);
			return textView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			String key = groupList.get(groupPosition).getId();
			// A group with no entry in the map counts as having no children; the group click
			// listener and getGroupView then treat it as a leaf.
			return childListMap.containsKey(key) ? childListMap.get(key).size() : 0;
		}

		@Override
		public GoodsType getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// A null group list shows as zero groups.
			return groupList == null ? 0 : groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Inflates a fresh row each time instead of reusing convertView.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.list_group, null);
			TextView titleTxt = (TextView) view.findViewById(R.id.title);
			ImageView indicatorIv = (ImageView) view.findViewById(R.id.indicator);
			titleTxt.setText(getGroup(groupPosition).getName());

			// Leaf groups hide the indicator; other groups show down when expanded and right when
			// collapsed.
			if (getChildrenCount(groupPosition) == 0) {
				indicatorIv.setVisibility(View.GONE);
			} else if (isExpanded) {
				indicatorIv.setImageResource(R.drawable.down);
			} else {
				indicatorIv.setImageResource(R.drawable.right);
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先关闭弹出框
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			pop.dismiss();
			// Consumes the back key whether or not the popup is showing.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
