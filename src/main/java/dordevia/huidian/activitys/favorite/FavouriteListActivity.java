/*
 * Lists the favourite products passed in the intent and lets the user select rows and delete them
 * on the server. idList runs parallel to list: slot i holds row i's product id when selected, or
 * null when not, and FavorListAdapter receives both. Rows respond to taps only after the choice
 * button enables selection mode, and cancelling clears every selection. Confirming a delete
 * snapshots both lists, then removes the selected rows locally and joins their ids for
 * InitNewDataTask. Its onPostExecute restores the snapshot unless the server confirms, and
 * update() rebuilds the adapter at the saved scroll position.
 */
package dordevia.huidian.activitys.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.adapter.FavorListAdapter;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.domain.Product;
import dordevia.huidian.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavouriteListActivity extends Activity {

	private ListView listview;
	private Button delete;
	private Button all;
	private Button no_all;
	private Button btback;
	private Button btchoice;
	private Button quxiao;
	private FavorListAdapter adapter;
	private List<Product> list = new ArrayList<Product>();// 数据列表
	private List<String> idList = new ArrayList<String>();// Id列表
	private TextView titleText;
	private String title;
	/**
	 * firstVisible is the first visible row index and firstVisibleTop is that row's pixel
	 * offset; update() restores the scroll from both.
	 */
	private int firstVisibleTop = 0;
	private int firstVisible = 0;
	private LinearLayout layout;
	private String deletestr = "";
	/**
	 * The rows and their selection before the last delete, shown again when the server does not
	 * confirm it.
	 */
	private List<Product> shownList;
	private List<String> shownIdList;
	private boolean selecting = false;
	private RelativeLayout nodetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_favourite_list);

		initView();

		initEvent();

		initData();
	}

	/**
	 * 初始化页面
	 */
	public void initView() {
		nodetail = (RelativeLayout) findViewById(R.id.nodetails);
		btback = (Button) findViewById(R.id.btback);
		btchoice = (Button) findViewById(R.id.btnchoice);
		all = (Button) findViewById(R.id.all);
		no_all = (Button) findViewById(R.id.no_all);
		delete = (Button) findViewById(R.id.delete);
		quxiao = (Button) findViewById(R.id.quxiao);
		titleText = (TextView) findViewById(R.id.title_text);
		layout = (LinearLayout) findViewById(R.id.relative_choice);// 选择框
		listview = (ListView) findViewById(R.id.listview);

	}

	/**
	 * 事件初始化
	 */
	public void initEvent() {
		// 全选事件
		all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < list.size(); i++) {
					// Select-all fills each slot with its row's product id. This relies on idList
					// already having one slot per row.
					idList.set(i, list.get(i).getId());
				}
				update();
			}
		});

		// 全不选事件
		no_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < list.size(); i++) {
					idList.set(i, null);
				}
				update();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog modlist_dialog;
				int total = list.size();
				int unselected = 0;
				// Counts the unselected rows. If every row is unselected, including when the list is
				// empty, a notice replaces the confirmation.
				for (int i = 0; i < list.size(); i++) {
					if (idList.get(i) == null) {
						unselected++;
					}
				}
				if (unselected == total) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FavouriteListActivity.this);
					builder.setTitle("消息");
					builder.setMessage("请选择要删除的记录！");
					builder.setPositiveButton("重新选择", null);
					builder.setNegativeButton("取消", null);
					builder.setCancelable(false);
					modlist_dialog = builder.create();
					modlist_dialog.setCanceledOnTouchOutside(false);
					modlist_dialog.show();

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(FavouriteListActivity.this);
					builder.setTitle("请确认");
					builder.setMessage("确实删除所选的信息吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deletestr = "";
							// Copies taken before any removal, so a failed delete can restore both
							// the rows and their selection.
							shownList = new ArrayList<Product>(list);
							shownIdList = new ArrayList<String>(idList);
							// i advances only when a row is kept, because remove shifts the next
							// row into slot i. Example: idList [a, null, c] gives deletestr "a,c"
							// and leaves only the middle row.
							for (int i = 0; i < list.size();) {
								if (idList.get(i) != null) {
									if (deletestr.equals("")) {
										deletestr += idList.get(i);

									} else {
										deletestr += "," + idList.get(i);
									}
									list.remove(i);
									idList.remove(i);
								} else
									i ++;
							}
							new InitNewDataTask().execute(deletestr);

						}
					});
					builder.setNegativeButton("取消", null);
					builder.setCancelable(false);
					modlist_dialog = builder.create();
					modlist_dialog.setCanceledOnTouchOutside(false);
					modlist_dialog.show();
				}

			}
		});
		/**
		 * 滑动事件，记录上下位置
		 */
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first visible row index is recorded only when scrolling stops. Its pixel top
				// is read on every state change and falls back to 0 when the list has no children.
				if (scrollState == SCROLL_STATE_IDLE) {
					firstVisible = listview.getFirstVisiblePosition();
				}
				View v = listview.getChildAt(0);
				firstVisibleTop = (v == null) ? 0 : v.getTop();

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside selection mode taps do nothing. Inside it, each tap toggles the slot
				// between null and the row's id.
				if (selecting) {
					if (idList.get(position) != null) {
						idList.set(position, null);

					} else {
						idList.set(position, list.get(position).getId());
					}
					update();
				}

			}
		});
		/**
		 * 返回事件
		 */
		btback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeViewUtil.change(FavouriteListActivity.this, MainActivity.class);
			}
		});
		/**
		 * 选择事件
		 */
		btchoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selecting = true;
				layout.setVisibility(View.VISIBLE);
				btchoice.setVisibility(View.INVISIBLE);

			}
		});
		/**
		 * 取消事件
		 */
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				btchoice.setVisibility(View.VISIBLE);
				selecting = false;
				for (int i = 0; i < list.size(); i++) {
					idList.set(i, null);
				}
				update();
			}
		});

	}

	/**
	 * 更新数据
	 */
	private void update() {
		adapter = new FavorListAdapter(list, idList);
		listview.setAdapter(adapter);
		// setAdapter resets the scroll, so the saved row and offset are applied again afterwards.
		listview.setSelectionFromTop(firstVisible, firstVisibleTop);
	}

	/**
	 * 数据初始化
	 */
	public void initData(){
		// The "list" extra is a parcelable list whose first element is itself the product list.
		ArrayList lists = getIntent().getExtras().getParcelableArrayList("list");
		list = (List<Product>) lists.get(0);
		title = getIntent().getExtras().getString("title");
		if (list.size() > 0) {
			listview.setVisibility(View.VISIBLE);
			nodetail.setVisibility(View.GONE);
			adapter = new FavorListAdapter(list, idList);

			listview.setAdapter(adapter);
			titleText.setText(title);
			// One null per product makes both lists the same length and starts every row
			// unselected. With an empty list, idList stays empty.
			for (int i = 0; i < list.size(); i++) {
				idList.add(null);
			}
		} else {
			listview.setVisibility(View.GONE);
			nodetail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除方法，异步任务
	 * 
	 */
	public class InitNewDataTask extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;
		private String pMsg = "数据删除中,请稍候!";

		@Override
		protected void onPreExecute() {
			// The dialog is created on the first show of this task instance and reused after that.
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(FavouriteListActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			StringBuffer sb = new StringBuffer();
			sb.append("token=" + ConfigUtils.getString(FavouriteListActivity.this, "USER_TOKEN"));
			sb.append("&showImg=true");
			sb.append("&ids=" + params[0]);
			// The ids parameter is the comma-joined string built in the delete confirmation. The
			// server's reply text is handed to onPostExecute.
			return NetworkUtil.get("jsonProduct!deleteFavors.action", sb.toString(), FavouriteListActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a reply with "__ok" is a success. Otherwise the removed rows and their
			// selection come back and the toast says why.
			mpDialog.dismiss();
			// 收藏界面下次显示时重新加载
			MainActivity.AUTO_LOAD_DATA = true;
			String msg = "删除失败";
			try {
				JSONObject obj = new JSONObject(result);
				// A reply holding "__ok" counts as success. Otherwise the message becomes "删除失败:"
				// plus the "__error" text, and a missing "__error" throws, which leaves the plain
				// "删除失败".
				msg = obj.has("__ok") ? "删除成功" : msg + ":" + obj.getString("__error");
			} catch (Exception e) {
				// 没有回复或回复无法解析：删除失败
			}
			// On any failure the snapshot lists replace the current ones, so update() shows the
			// removed rows again with their selection.
			if (!"删除成功".equals(msg)) {
				list = shownList;
				idList = shownIdList;
			}
			update();
			Toast.makeText(FavouriteListActivity.this, msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

}
