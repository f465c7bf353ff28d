/*
 * Shows a three-item grid menu for the merchant area (shops, products and customers) and opens the
 * matching screen when an item is tapped. initData rebuilds the grid adapter from fixed icon and
 * label pairs whenever onResume runs, and onCreate also calls onResume itself after wiring views
 * and listeners. Back, from either the button or the key, switches to the user main screen rather
 * than finishing.
 */
package dordevia.huidian.activitys.buss;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.activitys.user.UserMainActivity;
import dordevia.huidian.common.ConfigUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的商务页面
 */
public class BussMainActivity extends Activity {
	
	Button btnBack;
	TextView txtWelcome;
	Button btnBuss;
	GridView gv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybuss_main_layout);
		initView();
		initEvents();
		onResume();
	}
	
	@Override
	protected void onResume() {
		initData();
		super.onResume();
	}

	private void initView(){
		btnBack = (Button) findViewById(R.id.btnBack);
		txtWelcome = (TextView) findViewById(R.id.txtWelcome);
		btnBuss = (Button) findViewById(R.id.btnBuss);
		gv=(GridView)findViewById(R.id.funGrid);
	}
	
	private void initEvents(){
		//返回事件
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions follow the item order built in initData (0 shops, 1 products, 2
				// customers), so changing one list means changing the other.
				switch (position) {
				//我的商铺
				case 0:
					ChangeViewUtil.change(BussMainActivity.this, CompanyListActivity.class);
					break;
				//我的产品
				case 1:
					// Set before switching so the product list reloads its data when it opens.
					ProductListActivity.AUTO_LOAD_DATA = true;
					ChangeViewUtil.change(BussMainActivity.this, ProductListActivity.class);
					break;
				//我的客户
				case 2:
					// The customer page is a web view whose URL is the url string resource plus
					// the stored USER_TOKEN as a query parameter. It opens with containAddBtn set
					// to false.
					String url = getString(R.string.url)+"html5/storeManager!selectProducts.action?token="+ConfigUtils.getString(BussMainActivity.this, "USER_TOKEN");
					Bundle b = new Bundle();
					b.putString("url", url);
					b.putBoolean("containAddBtn", false);
					ChangeViewUtil.change(BussMainActivity.this, UserManagerWebActivity.class,b);
					break;
				}
			}
		});
	}
	
	private void initData(){
		//生成动态数组，并且转入数据
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Exactly one branch fills each of the three maps. Their keys match the SimpleAdapter
		// from-array, which binds them to the icon and text views.
		for(int i=0;i<3;i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			if(i==0)
			{
				map.put("ItemImage", R.drawable.type8);//添加图像资源的ID
				map.put("ItemText", "我的商铺");//按序号做ItemText
			}
				
			if(i==1)
			{
				map.put("ItemImage", R.drawable.type10);
				map.put("ItemText", "我的产品");
			}
				
			if(i==2)
			{
				map.put("ItemImage", R.drawable.type15);
				map.put("ItemText", "我的客户");
			}
				
			lstImageItem.add(map);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,
				R.layout.user_main_item,
				new String[] {"ItemImage", "ItemText"}, 
				new int[] {R.id.icon, R.id.text});
		gv.setAdapter(saImageItems);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key is handled, and returning true stops the
		// default back behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
  //返回事件
	private void back(){
		// Navigates to UserMainActivity through ChangeViewUtil instead of calling finish.
		ChangeViewUtil.change(BussMainActivity.this, UserMainActivity.class);
	}
}
