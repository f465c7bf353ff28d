/*
 * Shows a takeout restaurant's name, address, intro, delivery range, delivery hours and picture,
 * all taken from the launching intent's extras. onCreate binds the views, registers the back
 * listener and then reads the data, in that order. The picture is fetched on a separate thread and
 * handed back to the UI thread. Pressing back carries the received cart state (dish list,
 * list_sum, total, prices, restaurant id) on to TakeoutDetailsActivity in a new Bundle.
 */
package dordevia.huidian.activitys.takeout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.domain.DishEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TakeoutCompanyDetails extends Activity {
	private Button back;
	private TextView companyName,companyAddress,companyIntro,companyPicURL,companyTime,companyRange;
	private ImageView companyPhotos;		//餐厅图片
	private String name,address,intro,picURL,time,range,id;     //获得的数据
	private double prices;
	private Bundle extras = new Bundle();
	private int total = 0;
	/**
	 * Holds the dish list, which arrives wrapped as the single element of a parcelable list under
	 * "list_bundle".
	 */
	private List<DishEntity> list_bundle = new ArrayList<DishEntity>();		//菜品实体
	private List<String> list_sum = new ArrayList<String>();
	private String[] tels;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takeout_company_details);
		
		// initView must come before initData, because initData writes into the views that initView
		// looks up.
		initView();
		initEvents();
		initData();
	}

	
	/**
	 * 使用网络图片
	 */
	private void loadRemoteImage(final String imgUrl) {   
	   URL fileURL = null;   
	   Bitmap bitmap = null;
	   try {   
	      fileURL = new URL(imgUrl);   
	   } catch (MalformedURLException err) {   
	      err.printStackTrace();   
	   }   
	   try {   
	     HttpURLConnection conn = (HttpURLConnection) fileURL.openConnection();   
	     conn.setDoInput(true);   
	     conn.connect();   
	     InputStream is = conn.getInputStream();   
	     // 获取到文件的大小   
	     int length = conn.getContentLength();   	
	     // getContentLength gives -1 when the server sends no length, so bitmap stays null and the
	     // image view is left unchanged.
	     if (length != -1) {   
	        ByteArrayOutputStream imgBuffer = new ByteArrayOutputStream();   
	        byte[] temp = new byte[512];   
	        int readLen = 0;   
	        int destPos = 0;   
	        while (destPos < length
	              && (readLen = is.read(temp, 0, Math.min(temp.length, length - destPos))) > 0) {   
	          imgBuffer.write(temp, 0, readLen);   
	          destPos += readLen;   
	        }   
	        byte[] imgData = imgBuffer.toByteArray();   
	        // decodeByteArray returns null for data it cannot decode, which skips the post below.
	        bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);   
	     }   
	   } catch (IOException e) {   
	     e.printStackTrace();   
	   }   
	   if (bitmap != null) {   
		   final Bitmap photo = bitmap;
		   // 在下载线程中取得，回到UI线程显示
		   companyPhotos.post(new Runnable() {
			   public void run() {
				   companyPhotos.setImageBitmap(photo);
			   }
		   });
	   }   
	} 
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_takeout_company_details, menu);
		return true;
	}

	
	private void initView(){
		back = (Button)findViewById(R.id.takeoutCompanybtnBack);
		
		companyPhotos = (ImageView)findViewById(R.id.companyPhotos);
		companyAddress = (TextView)findViewById(R.id.companyAddress);
		companyIntro = (TextView)findViewById(R.id.companyIntro);
		companyName = (TextView)findViewById(R.id.companyName);
		companyRange = (TextView)findViewById(R.id.companyRange);
		companyTime = (TextView)findViewById(R.id.companyTime);
	}
	
	/**
	 * 返回按钮点击事件
	 */
	private void initEvents(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//activity间传递数据
                Bundle bundle = new Bundle();
           
                // 整个菜品列表作为唯一元素放入
                ArrayList list = new ArrayList();
                list.add(list_bundle);
                // The list is stored wrapped so that initData on the receiving side can unwrap it
                // with get(0), using the same key.
                bundle.putParcelableArrayList("list_bundle", list);
                bundle.putStringArrayList("list_sum", (ArrayList<String>) list_sum);
                                
                bundle.putStringArray("tel", tels);
                bundle.putString("takeoutCompanyId", id);
                bundle.putBoolean("true", true);
                bundle.putDouble("prices", prices);					
                bundle.putInt("total", total);
				bundle.putBoolean("true", true);
				bundle.putString("takeoutCompanyId", id);

				// The bundle carries the same keys initData reads here, so this screen and
				// TakeoutDetailsActivity can pass the cart back and forth.
				ChangeViewUtil.change(TakeoutCompanyDetails.this, TakeoutDetailsActivity.class, bundle);
			}
		});
	}
	
	private void initData(){

		Intent intent = getIntent();
		//取bundle中数据
		extras = intent.getExtras();
		time = extras.getString("Time");
		name = extras.getString("Name");
		address = extras.getString("Address");
		picURL = extras.getString("PicURL");
		intro = extras.getString("Intro");
		range = extras.getString("Range");
		id = extras.getString("takeoutCompanyId");
		
		total = extras.getInt("total");
		prices = extras.getDouble("prices");
		list_sum = extras.getStringArrayList("list_sum");
		// This expects "list_bundle" to be present with at least one element; get(0) recovers the
		// dish list wrapped by the sender.
		list_bundle  = (List<DishEntity>) extras.getParcelableArrayList("list_bundle").get(0);
		//数据的展示
    	companyAddress.setText("餐厅地址："+address);
    	companyName.setText(name);

    	// When the intro is null or empty, a placeholder text is shown instead.
    	if (intro==null||intro.equals("")) {
    		companyIntro.setText("暂无商铺介绍！");
		}else{
			companyIntro.setText(intro);
		}
    	
    	
    	// The image address is the base URL string resource, then "images/", then the received
    	// file name.
    	final String url = getString(R.string.url) + "images/"+picURL;

    	// UI线程中联网会抛NetworkOnMainThreadException，图片在后台线程下载
    	new Thread() {
    		public void run() {
    			loadRemoteImage(url);
    		}
    	}.start();
    	
    	// The range value is shown as received, framed as a distance in kilometres.
    	companyRange.setText("送餐范围：相距"+range+"公里");
    	
    	
    	//解析 时间
    	String str_time="送餐时间：";
    	// Splitting on double quotes keeps only the pieces that contain "-". For example,
    	// ["9:00-12:00","17:00-20:00"] splits into [, 9:00-12:00, the comma, 17:00-20:00 and ].
    	// Index 1 is appended directly, and index 3 goes on a new indented line.
    	String[] time_list = time.split("\"");
    	for (int i = 0; i < time_list.length; i++) {
			if(time_list[i].contains("-")){
				if (i==1) {
					str_time+=time_list[1];
				}else{
					str_time+="\n\t\r\r\r\r\r\r\r\r\r\r\r\r\r\r\r\r"+time_list[i];
				}
			}
		}
    	companyTime.setText(str_time);

	}
}
