/*
 * Builds the search screen: two grids, one for goods types and one for business districts (Cbd),
 * plus a keyword box with saved history, all feeding one search launcher. The grids show copies of
 * cached top-level lists and child maps keyed by parent id. Tapping a top-level entry either
 * searches at once (id "-1") or swaps the grid to that entry's children, and tapping a child
 * starts a search. isRootType and isRootCBD record which level each grid shows. Every search saves
 * the chosen ids and names through ConfigUtils and opens SearchResultActivity with the keyword in
 * a Bundle.
 */
package dordevia.huidian.activitys.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.common.Cache;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.DeepCopy;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.SMSUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.Cbd;
import dordevia.huidian.domain.GoodsType;
import dordevia.huidian.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class MainActivity extends Activity {

	/**
	 * Top-level goods types; goodsTypesChildMap holds their children keyed by parent id.
	 */
	private List<GoodsType> goodsTypesGroupList;
	private Map<String, List<GoodsType>> goodsTypesChildMap;
	private List<Cbd> cbdsGroupList;
	private Map<String, List<Cbd>> cbdsChildMap;
	GridView typeGridView;
	TextView btnType;
	Button btnInvite;

	GridView cbdGridView;
	TextView btnCBD;
	/**
	 * True while a grid shows its top level, which makes a tap drill down; false makes a tap start
	 * a search.
	 */
	boolean isRootType = true;
	boolean isRootCBD = true;

	TextView btnSearch;
	AutoCompleteTextView txtKeyword;
	/**
	 * Ids chosen in the grids, stored as big (parent) and small (child) ids and reused by the
	 * keyword search.
	 */
	String currentGoodsType;
	String currentGoodsTypeSmall;
	String currentCbd;
	String currentCbdSmall;

	/**
	 * Name of the last tapped top-level entry, used as the label when a child cannot supply its
	 * own.
	 */
	String gtrootName = "";
	String cbdrootName = "";

	private Button btnBack;

	/**
	 * Static listener whose open() is called by back(); it stays null until set from outside.
	 */
	public static FlipperView.OnOpenListener onOpenListener;

	/***
	 * 搜查模糊下载所需要的必要参数
	 */
	public static StringBuffer sb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_main);
		// initView must run first, because initEvents and initData use the view fields it fills.
		initView();
		initEvents();
		initData();
		Constant.ACTIVITY_GROUP_HOME = true;

		// resumecount starts at 0, so the first pass skips this second initData call.
		if (resumecount++ > 0) {
			initData();
		}
		// clear autoComplete
		txtKeyword.clearFocus();
	}

	int resumecount = 0;

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		typeGridView = (GridView) findViewById(R.id.typeGridView);
		btnType = (TextView) findViewById(R.id.btnType);
		btnInvite = (Button) findViewById(R.id.btnInvite);

		cbdGridView = (GridView) findViewById(R.id.cbdGridView);
		btnCBD = (TextView) findViewById(R.id.btnCbd);
		btnSearch = (TextView) findViewById(R.id.btnSearch);

		txtKeyword = (AutoCompleteTextView) findViewById(R.id.txtKeyword);
		btnBack = (Button) findViewById(R.id.btnBack);
	}

	private void initEvents() {
		// 加载返回事件
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();

			}
		});
		btnInvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SMSUtil.inviteFriend(MainActivity.this);

			}
		});
		// Resets the type grid to the top level.
		btnType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				typeGridView.setAdapter(new GoodsTypesGridAdapter(goodsTypesGroupList));
				fixWidth(typeGridView);
				isRootType = true;
			}
		});

		btnCBD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cbdGridView.setAdapter(new CBDGridAdapter(cbdsGroupList));
				fixWidth(cbdGridView);
				isRootCBD = true;
			}
		});

		typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from whichever adapter is current, either the top-level list or a
				// child list.
				GoodsType gt = (GoodsType) typeGridView.getAdapter().getItem(position);
				view.setBackgroundResource(R.drawable.select_mark);

				if (isRootType) {
					gtrootName = gt.getName();
					// An entry with id "-1" searches with no type filter instead of drilling down.
					if ("-1".equals(gt.getId())) {
						currentGoodsType = null;
						currentGoodsTypeSmall = null;
						search("", null, gt.getName(), currentGoodsType, null, currentGoodsTypeSmall, null);

					} else {
						currentGoodsType = gt.getId();
						currentGoodsTypeSmall = null;

						isRootType = false;
						// If the map has no entry for this id, gts is null, the adapter reports 0
						// items, and the grid is empty.
						List<GoodsType> gts = goodsTypesChildMap.get(gt.getId());// 这是下级
						typeGridView.setAdapter(new GoodsTypesGridAdapter(gts));
						fixWidth(typeGridView);

					}
				} else {
					// The tapped child launches the search and the others lose their highlight.
					// getChildAt covers only views that currently exist.
					for (int i = 0; i < parent.getCount(); i++) {
						View v = parent.getChildAt(i);
						if (position == i) {
							// A child without a parent id acts as a top-level pick: its own id
							// becomes the big id and no small id is set.
							if (StringUtil.isNull(gt.getPid())) {// 顶级
								currentGoodsType = gt.getId();
								currentGoodsTypeSmall = null;
								search("", null, gtrootName, currentGoodsType, null, currentGoodsTypeSmall, null);

							} else {
								currentGoodsType = gt.getPid();
								currentGoodsTypeSmall = gt.getId();
								// For root "A" and child "全部", the label becomes "A"; any other
								// child uses its own name.
								String s = gt.getName().equals("全部") ? gtrootName : gt.getName();
								search("", null, s, currentGoodsType, null, currentGoodsTypeSmall, null);
							}
						} else {
							v.setBackgroundColor(android.R.color.transparent);
						}
					}
				}
			}
		});

		// Follows the same two-level flow as the type grid, but for districts, passing the name as
		// cbdName.
		cbdGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cbd cbd = (Cbd) cbdGridView.getAdapter().getItem(position);
				view.setBackgroundResource(R.drawable.select_mark);

				if (isRootCBD) {
					cbdrootName = cbd.getName();
					if ("-1".equals(cbd.getId())) {
						currentCbd = null;
						currentCbdSmall = null;
						search("", cbd.getName(), null, null, currentCbd, null, currentCbdSmall);

					} else {
						currentCbd = cbd.getId();
						currentCbdSmall = null;

						isRootCBD = false;
						List<Cbd> cbds = cbdsChildMap.get(cbd.getId());// 这是下级
						cbdGridView.setAdapter(new CBDGridAdapter(cbds));
						fixWidth(cbdGridView);

					}
				} else {
					for (int i = 0; i < parent.getCount(); i++) {
						View v = parent.getChildAt(i);
						if (position == i) {
							if (StringUtil.isNull(cbd.getPid())) {// 顶级
								currentCbd = cbd.getId();
								currentCbdSmall = null;
								search("", cbdrootName, null, null, currentCbd, null, currentCbdSmall);

							} else {
								currentCbd = cbd.getPid();
								currentCbdSmall = cbd.getId();
								String s = cbd.getName().equals("全部") ? cbdrootName : cbd.getName();
								search("", s, null, null, currentCbd, null, currentCbdSmall);
							}
						} else {
							v.setBackgroundColor(android.R.color.transparent);
						}
					}
				}

			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtil.isNull(txtKeyword.getText().toString()) && txtKeyword.getText().toString().length() >= 1) {
					String keyword = txtKeyword.getText().toString();
					// History is one comma-joined string. contains() tests for a substring, so
					// "cof" is not added when "coffee" is already saved.
					String autoCompleteList = ConfigUtils.getString(MainActivity.this, "autoComplete");
					if (StringUtil.isNull(autoCompleteList)) {
						autoCompleteList = keyword;
					} else {
						if (!autoCompleteList.contains(keyword)) {
							autoCompleteList += "," + keyword;

						}
					}
					ConfigUtils.put(getBaseContext(), "autoComplete", autoCompleteList);
					txtKeyword.clearFocus();

					ConfigUtils.getString(MainActivity.this, "2");
					// The keyword search passes null names but keeps any ids already chosen in the
					// grids.
					search(txtKeyword.getText().toString(), null, null, currentGoodsType, currentCbd, currentGoodsTypeSmall, currentCbdSmall);

				} else {
					Toast.makeText(MainActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void search(String keyword, String cbdName, String typeName, String currentGoodsType, String currentCbd, String currentGoodsTypeSmall, String currentCbdSmall) {
		Bundle b = new Bundle();
		// Selections go to ConfigUtils rather than the Bundle, so a null here clears an earlier
		// selection under the same key.
		ConfigUtils.put(this, "GOODSTYPE_BIG_ID_SELECTED", currentGoodsType);
		ConfigUtils.put(this, "CBD_BIG_ID_SELECTED", currentCbd);
		ConfigUtils.put(this, "GOODSTYPE_SMALL_ID_SELECTED", currentGoodsTypeSmall);
		ConfigUtils.put(this, "CBD_SMALL_ID_SELECTED", currentCbdSmall);
		// search时默认type=7
		ConfigUtils.put(this, "TYPE_SELECTED", (long) 7);
		ConfigUtils.put(this, "CBD_NAME_SELECTED", cbdName);
		ConfigUtils.put(this, "GOODSTYPE_NAME_SELECTED", typeName);
		b.putString("keyword", keyword);
		b.putBoolean("search", true);
		ChangeViewUtil.change(this, SearchResultActivity.class, b);
		DialogUtil.dismissKeyboard(this, txtKeyword);
	}

	private void initData() {
		// Auto complete the search content
		String autoCompleteList = ConfigUtils.getString(this, "autoComplete");
		// Splits the saved history into the entries offered by autocomplete.
		String list[] = autoCompleteList.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, list);
		txtKeyword.setAdapter(adapter);
		txtKeyword.setDropDownBackgroundResource(R.color.textgray);

		// Both grids start again at the top level, matching the top-level adapters set below.
		isRootType = true;
		isRootCBD = true;

		// 获得深度复制的数据
		goodsTypesGroupList = (List<GoodsType>) DeepCopy.copy(Cache.get("CACHE_GOODSTYPE_GROUP_LIST"));
		goodsTypesChildMap = (Map<String, List<GoodsType>>) DeepCopy.copy(Cache.get("CACHE_GOODSTYPE_CHILD_MAP"));
		cbdsGroupList = (List<Cbd>) DeepCopy.copy(Cache.get("CACHE_CBD_GROUP_LIST"));
		cbdsChildMap = (Map<String, List<Cbd>>) DeepCopy.copy(Cache.get("CACHE_CBD_CHILD_MAP"));

		typeGridView.setAdapter(new GoodsTypesGridAdapter(goodsTypesGroupList));
		fixWidth(typeGridView);

		cbdGridView.setAdapter(new CBDGridAdapter(cbdsGroupList));
		fixWidth(cbdGridView);

	}

	/**
	 * Sizes a grid to two rows of quarter-screen cells. For a 1080 px screen and 7 items:
	 * itemWidth 270, column (7+1)/2 = 4, width 1080. An odd count rounds up, so the last column
	 * has one cell.
	 */
	private void fixWidth(GridView gridview) {
		// 求得item宽度
		DisplayMetrics dm = this.getApplicationContext().getResources().getDisplayMetrics();
		int itemWidth = dm.widthPixels / 4;

		// 求得column的个数
		int column = (gridview.getAdapter().getCount() + 1) / 2;// 2row
		int width = itemWidth * column;
		ViewGroup.LayoutParams lp = gridview.getLayoutParams();
		lp.width = width;
		gridview.setLayoutParams(lp);
		gridview.setColumnWidth(itemWidth);
		gridview.setNumColumns(column);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The confirmation is shown on getParent(), the hosting activity group. Confirming
		// finishes and ends the process with System.exit(0), cancelling does nothing, and
		// returning true consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			DialogUtil.showConfirm(getParent(), "亲，要退出惠点了吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					System.exit(0);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each call inflates a new view and ignores convertView.
	 */
	class GoodsTypesGridAdapter extends BaseAdapter {
		List<GoodsType> goodsTypes;

		public GoodsTypesGridAdapter(List<GoodsType> goodsTypes) {
			this.goodsTypes = goodsTypes;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.search_grid_item, null);
			TextView txtTypeName = (TextView) v.findViewById(R.id.txtTypeName);
			ImageView imgType = (ImageView) v.findViewById(R.id.imgType);
			GoodsType gt = (GoodsType) getItem(position);
			txtTypeName.setText(gt.getName());
			// An icon index past the end of Constant.typesImgIds falls back to the first image.
			if (gt.getIconIndex() < Constant.typesImgIds.length) {
				imgType.setImageResource(Constant.typesImgIds[gt.getIconIndex()]);
			} else {
				imgType.setImageResource(Constant.typesImgIds[0]);
			}
			return v;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return goodsTypes.get(position);
		}

		@Override
		public int getCount() {
			return goodsTypes == null ? 0 : goodsTypes.size();
		}

	}

	class CBDGridAdapter extends BaseAdapter {
		List<Cbd> cbds;

		/**
		 * Icon shared by every district cell unless the two-argument constructor sets another.
		 */
		private int icon = R.drawable.cbd_icon;

		public CBDGridAdapter(List<Cbd> cbds) {
			this.cbds = cbds;
		}

		public CBDGridAdapter(List<Cbd> cbds, int icon) {
			this.cbds = cbds;
			this.icon = icon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.search_grid_item, null);
			TextView txtTypeName = (TextView) v.findViewById(R.id.txtTypeName);
			ImageView imgType = (ImageView) v.findViewById(R.id.imgType);

			Cbd cbd = (Cbd) getItem(position);

			txtTypeName.setText(cbd.getName());
			imgType.setImageResource(icon);

			return v;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return cbds.get(position);
		}

		@Override
		public int getCount() {
			return cbds == null ? 0 : cbds.size();
		}

	}

	/**
	 * Does nothing when no listener has been set.
	 */
	public void back() {
		if (onOpenListener != null)
			onOpenListener.open();
	}

	/**
	 * AsyncTask
	 */
	public class InitDataTask extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;
		private String pMsg = "数据加载中,请稍候!";

		@Override
		protected void onPreExecute() {

			// The dialog is created once for each task instance and shown again on later calls.
			if (mpDialog == null) {
				this.mpDialog = CustomProgressDialog.createDialog(MainActivity.this);
				this.mpDialog.setMessage("");
				this.mpDialog.setCancelable(true);
			}
			this.mpDialog.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			// Replaces the shared static sb. The ids are fixed at 0, and only the keyword is
			// URL-encoded.
			sb = new StringBuffer();
			try {
				sb.append("cbdBigId=0&cbdSmallId=0&typeBigId=0&typeSmallId=0&keyword=" + URLEncoder.encode(txtKeyword.getText().toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support.
				e.printStackTrace();
			}
			// params[0] is the paging offset, and each page asks for 10 items.
			sb.append("&cityId=" + ConfigUtils.getString(MainActivity.this, "2") + "&offset=" + params[0] + "&length=10&lat=" + MyApplication.y + "&lng=" + MyApplication.x + "&from=android");
			return NetworkUtil.get("jsonProduct!searchProducts.action", sb.toString(), MainActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {

			// Dismisses the dialog created in onPreExecute, which always runs before this.
			mpDialog.dismiss();

			// Shows the success toast whatever the returned JSON contains.
			Toast.makeText(MainActivity.this, "数据加载成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
		}
	}

}
