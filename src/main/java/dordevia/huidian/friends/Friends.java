/*
 * Screen listing the merchants the signed-in user follows. onCreate binds the views, wires the
 * back button and the grid clicks, and starts InitDataTask. That task fetches the list with the
 * stored USER_TOKEN and fills PrivilegeCompanyAdapter on the main thread. Tapping a merchant
 * switches to ProductsActivity with that merchant's companyId. The back button and the back key
 * both open the side menu through the static onOpenListener.
 */
package dordevia.huidian.friends;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.R;
import dordevia.huidian.adapter.PrivilegeCompanyAdapter;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.Company;
import dordevia.huidian.hot.ProductsActivity;
import dordevia.huidian.widget.CustomProgressDialog;

/**
 * 我的关注：当前用户收藏(关注)的商家，点击进入该商家的优惠列表
 */
public class Friends extends Activity {

	/**
	 * 由DesktopActivity设置，返回时打开侧边菜单
	 */
	public static FlipperView.OnOpenListener onOpenListener;

	Button btnBack;
	GridView gridView;
	TextView noneText;
	PrivilegeCompanyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_circle);
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		gridView = (GridView) findViewById(R.id.mainGridView);
		noneText = (TextView) findViewById(R.id.noneText);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's list, which onPostExecute refills after each
				// load.
				Company company = (Company) adapter.getItem(position);
				Bundle b = new Bundle();
				b.putString("companyId", company.getId());
				b.putBoolean("Friends", true);
				b.putBoolean("isDestroy", false);
				ChangeViewUtil.change(Friends.this, ProductsActivity.class, b);
			}
		});
	}

	private void initData() {
		adapter = new PrivilegeCompanyAdapter(this);
		gridView.setAdapter(adapter);
		// The token goes into the query as stored, without URL encoding; NetworkUtil.encodeUrl
		// escapes only spaces, control characters and non-ASCII characters.
		new InitDataTask().execute("token=" + ConfigUtils.getString(this, "USER_TOKEN"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed even when onOpenListener is null, in which case the key
		// does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// 返回时打开侧边菜单
		if (onOpenListener != null)
			onOpenListener.open();
	}

	class InitDataTask extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(Friends.this);
				mpDialog.setMessage("");
				// Cancelable only hides the dialog; the request keeps running and still fills the
				// grid.
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; any network failure returns null.
			return NetworkUtil.get("jsonProduct!getMyCompanies.action", params[0], Friends.this);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Clearing first means a reload replaces the list. If parsing then throws, the
				// grid stays empty and a toast appears.
				adapter.getList().clear();
				adapter.processJson(result);
				noneText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(Friends.this, "加载关注的商家失败");
			} finally {
				// Dismissed in finally, so a parse failure does not leave the dialog showing.
				mpDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
