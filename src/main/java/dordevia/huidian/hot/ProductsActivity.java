/*
 * Lists all offers of one merchant, fetched from the server by companyId, and opens product
 * details on a tap. onCreate reads the extras companyId, ProductDetails and Friends before
 * building views, so that back() knows where to return. InitDataTask then fetches the offers,
 * folds each item's type flags into one label, refills the shared list and notifies
 * ProductsAdapter. When returning to ShangXunActivity1, it also posts an empty message to that
 * screen's static handler if one exists.
 */
package dordevia.huidian.hot;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.adapter.ProductsAdapter;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.NewProduct;
import dordevia.huidian.friends.Friends;
import dordevia.huidian.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家的全部优惠(extra companyId)，点击进入产品详情。
 * 返回：来自产品详情(extra ProductDetails)回到产品详情，来自我的关注(extra Friends)回到我的关注，否则回到商讯优惠
 */
public class ProductsActivity extends Activity {

	Button btnBack;
	ListView listView;
	ProductsAdapter adapter;
	List<NewProduct> list = new ArrayList<NewProduct>();
	private String companyId;
	private boolean fromProduct;
	private boolean fromFriends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products_layout);
		// The intent must carry a bundle; absent boolean extras read as false, which sends back()
		// to ShangXunActivity1.
		Bundle b = getIntent().getExtras();
		companyId = b.getString("companyId");
		fromProduct = b.getBoolean("ProductDetails");
		fromFriends = b.getBoolean("Friends");
		initView();
		initEvents();
		// The adapter holds the same list instance that InitDataTask later clears and refills.
		adapter = new ProductsAdapter(this, list, listView);
		listView.setAdapter(adapter);
		// companyId arrives as params[0] in doInBackground.
		new InitDataTask().execute(companyId);
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		listView = (ListView) findViewById(R.id.products_list);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle b = new Bundle();
				// position indexes list directly, matching the order the adapter shows.
				b.putString("productId", list.get(position).getId());
				// 本页随之销毁：产品详情返回商讯优惠，留下的本页会在下次打开别的商家时原样复用
				ChangeViewUtil.change(ProductsActivity.this, ProductDetails.class, b);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// fromProduct wins when both flags are true.
		if (fromProduct) {
			ChangeViewUtil.change(this, ProductDetails.class);
		} else if (fromFriends) {
			ChangeViewUtil.change(this, Friends.class);
		} else {
			ChangeViewUtil.change(this, ShangXunActivity1.class);
			// The handler is static and stays null until that screen sets it, hence the guard;
			// message 0 carries no data.
			if (ShangXunActivity1.handler != null) {
				ShangXunActivity1.handler.sendEmptyMessage(0);
			}
		}
	}

	class InitDataTask extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(ProductsActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The second argument is the query string; for example, companyId 42 sends
			// companyId=42.
			return NetworkUtil.get("jsonProductV2!findProductsByCompany.action",
					"companyId=" + params[0], ProductsActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONArray jsonArray = new JSONArray(result);
				list.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					// 产品类型由四个标志决定
					String type = "";
					if (obj.optBoolean("typeCard")) {
						type = "typeCard";
					} else if (obj.optBoolean("typeGood")) {
						type = "typeGood";
					} else if (obj.optBoolean("typeTese")) {
						type = "typeTese";
					} else if (obj.optBoolean("typeTuangou")) {
						type = "typeTuangou";
					}
					// id and productName are required, since getString throws and lands in the
					// failure toast; the other fields fall back to an empty string through
					// optString.
					list.add(new NewProduct(obj.getString("id"), obj.optString("imageURL"), type,
							obj.getString("productName"), obj.optString("discount"),
							obj.optString("countDownTimeString")));
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(ProductsActivity.this, "数据加载失败,请稍后重试!");
			} finally {
				// Dismissed in finally, so the spinner closes whether parsing succeeded or not.
				mpDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
