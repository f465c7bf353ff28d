/*
 * Screen where a logged-in user enters a new shop's city, business district, name, intro, address,
 * map location, contact, phone, route and photo, then uploads them. Camera and gallery requests
 * are started through the parent activity, so their results come back through onTabActivityResult
 * (or MyHandler). A square crop is then requested, and the cropped bitmap is written as JPEG to
 * temp.jpg on external storage, where selectImg points. Each city choice runs LoadCbdTask, which
 * fills the cbds/cbdsMap collections shared with the district picker. Send validates the fields in
 * a fixed order and hands them to AddCompanyTask, which uploads them as a multipart request and on
 * success returns to CompanyListActivity.
 */
package dordevia.huidian.activitys.buss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.activitys.common.MapPointSelectActivity;
import dordevia.huidian.activitys.common.PriviewActivity;
import dordevia.huidian.common.Cache;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.JsonProcesser;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.Cbd;
import dordevia.huidian.domain.City;
import dordevia.huidian.interfaces.OnTabActivityResultListener;
import dordevia.huidian.widget.ComboCbdView;
import dordevia.huidian.widget.ComboCityView;
import dordevia.huidian.widget.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTabActivityResultListener so the hosting parent activity can pass on results of
 * intents launched through getParent().
 */
public class AddCompanyActivity extends Activity implements OnTabActivityResultListener{
	ComboCbdView cbdView;
	ComboCityView cityView;
	EditText editCompanyName;
	EditText editIntro;
	EditText editAddress;
	EditText editManager;
	EditText editTel;
	EditText editRoute;
	
	TextView gps;
	/**
	 * Coordinates in millionths of a degree, as returned by the map picker; 0 means no location
	 * has been picked, and Send rejects the form if either value is 0.
	 */
	int longE6=0;
	int latE6=0;
	
	ImageView btnCamera;
	ImageView btnPicture;
	ImageView btnPrievew;
	
	Button btnBack;
	Button btnSend;
	
	/**
	 * Created once in onCreate, then filled in place by JsonProcesser.processCbdJson and given to
	 * the district adapter after each load.
	 */
	List<Cbd> cbds;
	Map<String, List<Cbd>> cbdsMap;
	
	GeoPoint point;
	
	/**
	 * Request codes for the photo and map flows. NONE is 0, the same value as
	 * Activity.RESULT_CANCELED, so the resultCode != NONE checks skip cancelled results.
	 */
	public final static int NONE=0;
	public final static int PHOTOHRAPH=1;
	public final static int PHOTOZOOM=2;
	public final static int PHOTORESOULT=3;
	public final static int GPS=4;
	public final static String IMAGE_UNSPECIFIED="image/*";
	
	/**
	 * Set only after a cropped bitmap has been written to disk; Send and Preview both require it
	 * to be an existing file.
	 */
	File selectImg;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The map result is used only with RESULT_OK; all photo results need only a non-zero
		// result code.
		if(requestCode==GPS&&resultCode==Activity.RESULT_OK){
			latE6=data.getIntExtra("latE6",0);
			longE6=data.getIntExtra("longE6", 0);
		}else if(resultCode!=NONE){
			// The camera was told to write to temp.jpg (see the camera button), so data may be
			// null here; the file itself is sent on to cropping.
			if(requestCode==PHOTOHRAPH){
				File picture=new File(Environment.getExternalStorageDirectory()+"/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			
			if(data!=null){
				// The gallery pick returns the chosen image's content URI in data.getData(), which
				// then goes to cropping.
				if(requestCode==PHOTOZOOM){
					startPhotoZoom(data.getData());
				}
				
				if(requestCode==PHOTORESOULT){
					Bundle extras=data.getExtras();
					if(extras!=null){
						// Because the crop intent asks for return-data, the cropped bitmap arrives
						// inline under "data". It overwrites the same temp.jpg the camera used.
						Bitmap photo=extras.getParcelable("data");
						selectImg=new File(Environment.getExternalStorageDirectory()+"/temp.jpg");;
						try{
						FileOutputStream fileOutputStream=new FileOutputStream(selectImg);
						// JPEG at quality 75; a 320x320 crop keeps the file small.
						photo.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
						fileOutputStream.flush();
						}catch(Exception e){
							ToastUtil.show(AddCompanyActivity.this, "图片选择失败");
							L.e(AddCompanyActivity.class.getName(),e.getMessage());
							e.printStackTrace();
						}
					}
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	
	/**
	 * Asks a crop activity for a 1:1 image scaled to 320x320 and returned inline. It is launched
	 * via getParent(), so this activity must be hosted in a parent, which receives the
	 * PHOTORESOULT result and forwards it.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent=new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		getParent().startActivityForResult(intent, PHOTORESOULT);
	}
	
	/**
	 * Mirrors onActivityResult, with arg1 as the request code and arg2 as the result code. Its
	 * data comes in msg.obj (an Intent), or else from getIntent().
	 */
	public class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When no Intent is attached to the message, the activity's launch Intent is read
			// instead.
			Intent data=msg.obj!=null?(Intent)msg.obj:getIntent();
			if(msg.arg1==GPS&&msg.arg2==Activity.RESULT_OK){
				latE6=data.getIntExtra("latE6",0);
				longE6=data.getIntExtra("longE6", 0);
			}else if(msg.arg2!=NONE){
				if(msg.arg1==PHOTOHRAPH){
					File picture=new File(Environment.getExternalStorageDirectory()+"/temp.jpg");
					startPhotoZoom(Uri.fromFile(picture));
				}
				
				if(data!=null){
					if(msg.arg1==PHOTOZOOM){
						startPhotoZoom(data.getData());
					}
					
					if(msg.arg1==PHOTORESOULT){
						Bundle extras=data.getExtras();
						if(extras!=null){
							Bitmap photo=extras.getParcelable("data");
							selectImg=new File(Environment.getExternalStorageDirectory()+"/temp.jpg");;
							try{
							FileOutputStream fileOutputStream=new FileOutputStream(selectImg);
							photo.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
							fileOutputStream.flush();
							}catch(Exception e){
								ToastUtil.show(AddCompanyActivity.this, "图片选择失败");
								L.e(AddCompanyActivity.class.getName(),e.getMessage());
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Static, so it can be reached without a reference to the activity; each onCreate replaces it
	 * with a handler bound to the newest instance.
	 */
	public static MyHandler handler;
	
	// 拍照、选图、裁剪由DesktopActivity启动，结果经它转到这里
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before listeners are attached, and the city list must be loaded
		// before its default id is read for the first district load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_company_layout);
		initView();
		initEvents();
		handler=new MyHandler();
		
		// City groups and child map come from the shared Cache under these keys; the casts are
		// unchecked.
		List<City> cities=(List<City>) Cache.get("CACHE_CITY_GROUP_LIST");
		Map<String,List<City>> citiesMap=(Map<String,List<City>>)Cache.get("CACHE_CITY_CHILD_MAP");
		cityView.getCityAdapter().refresh(cities, citiesMap);
		cityView.loadDefaultCity();
		
		cbds=new ArrayList<Cbd>();
		cbdsMap=new HashMap<String,List<Cbd>>();
		// The default city picked by loadDefaultCity decides which districts are fetched first.
		String cityId=cityView.getCurrentId();
		LoadCbdTask loadCbdTask=new LoadCbdTask();
		loadCbdTask.execute(new String[]{cityId});
	}
	
	private void initCbdData(){
		cbdView.getCbdAdapter().refresh(cbds, cbdsMap);
	}
	
	private void initView(){
		btnBack=(Button) findViewById(R.id.btnBack);
		btnSend=(Button) findViewById(R.id.btnSend);
		
		btnCamera=(ImageView) findViewById(R.id.btnCamera);
		btnPicture=(ImageView) findViewById(R.id.btnPicture);
		btnPrievew=(ImageView) findViewById(R.id.btnPrievew);
		
		editCompanyName=(EditText) findViewById(R.id.companyName);
		editIntro=(EditText) findViewById(R.id.intro);
		editAddress=(EditText) findViewById(R.id.address);
		editRoute=(EditText) findViewById(R.id.route);
		editTel=(EditText) findViewById(R.id.tel);
		editManager=(EditText) findViewById(R.id.manager);
		
		gps=(TextView) findViewById(R.id.gps);
		
		cityView=(ComboCityView) findViewById(R.id.comboCityView);
		cbdView=(ComboCbdView) findViewById(R.id.comboCbdView);
		
		cityView.setSaveAsConfig(false);
		cbdView.setSaveAsConfig(false);
	}
	
	private void initEvents(){
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddCompanyActivity.this.back();
			}

		});
		
		// Unlike the photo buttons, the map picker is started on this activity itself, so its
		// result comes straight to onActivityResult with request code GPS.
		gps.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//跳转到地图选点
				AddCompanyActivity.this.startActivityForResult(new Intent(AddCompanyActivity.this,MapPointSelectActivity.class), GPS);
			}
		});
		
		// Reads every field, then checks them in order: login, city, district, name, intro,
		// address, location, contact, phone, route, photo. The first failure shows a toast and
		// stops.
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cityId=cityView.getCurrentId();
				String cbdBigId=cbdView.getCurrentId();
				String compName=editCompanyName.getText().toString();
				String intro=editIntro.getText().toString();
				String address=editAddress.getText().toString();
				// Double division keeps the decimals, e.g. longE6 116397000 / 1E6 = 116.397, sent
				// as "116.397".
				String gpsLong=longE6/1E6+"";
				String gpsLat=latE6/1E6+"";
				String manager=editManager.getText().toString();
				String tel=editTel.getText().toString();
				String route=editRoute.getText().toString();
				
				String userId=ConfigUtils.getString(getBaseContext(), "USER_ID");
				
				if (StringUtil.isNull(userId)) {
					ToastUtil.show(AddCompanyActivity.this, "登录信息有误,请重新登录");
					return;
				}
				
				// The combo views report "-1" when nothing is selected.
				if ("-1".equals(cityId)) {
					ToastUtil.show(AddCompanyActivity.this, "城市不能为空");
					return;
				}
				
				if ("-1".equals(cbdBigId)) {
					ToastUtil.show(AddCompanyActivity.this, "商圈不能为空");
					return;
				}
				if (StringUtil.isNull(compName)) {
					ToastUtil.show(AddCompanyActivity.this, "商铺名称不能为空");
					return;
				}
				if (StringUtil.isNull(intro)) {
					ToastUtil.show(AddCompanyActivity.this, "商铺简介不能为空");
					return;
				}
				if (StringUtil.isNull(address)) {
					ToastUtil.show(AddCompanyActivity.this, "商铺地址不能为空");
					return;
				}
				if(longE6==0||latE6==0){
					ToastUtil.show(AddCompanyActivity.this, "没有选择地理位置");
					return;
				}
				if (StringUtil.isNull(manager)) {
					ToastUtil.show(AddCompanyActivity.this, "联系人不能为空");
					return;
				}
				if (StringUtil.isNull(tel)) {
					ToastUtil.show(AddCompanyActivity.this, "客服电话不能为空");
					return;
				}
				if (StringUtil.isNull(route)) {
					ToastUtil.show(AddCompanyActivity.this, "乘车路线不能为空");
					return;
				}
				if(selectImg==null||!selectImg.isFile()){
					ToastUtil.show(AddCompanyActivity.this, "没有选择商铺照片");
					return;
				}
				
				Map<String,String> params=new HashMap<String,String>();
				
				params.put("company.city.id", cityId);
				params.put("company.cbdBig.id",cbdBigId);
				params.put("company.companyName", compName);
				params.put("company.intro", intro);
				params.put("company.address", address);
				params.put("company.gpsLong", gpsLong);
				params.put("company.gpsLat", gpsLat);
				params.put("company.contract", manager);
				params.put("company.tel", tel);
				params.put("company.route", route);
				params.put("company.owner.id",userId);
				// Shops added from this screen are always marked as non-brand.
				params.put("company.brand", "false");
				
				Map<String,File> files=new HashMap<String,File>();
				files.put("upload", selectImg);
				
				AddCompanyTask addCompanyTask=new AddCompanyTask();
				// Order matters: doInBackground reads index 0 as the file map and index 1 as the
				// form fields.
				addCompanyTask.execute(new Map[]{files,params});
			}
		});
		
		cityView.setOnCitySelectedListener(new ComboCityView.OnCitySelectedListener(){

			@Override
			public void onCitySelected(City city) {
				// Each city change starts a new fetch into the same cbds/cbdsMap collections.
				LoadCbdTask loadCbdTask=new LoadCbdTask();
				loadCbdTask.execute(city.getId());
			}
			
		});
		
		btnPicture.setOnClickListener(new View.OnClickListener() {
			long oldTime=0;
			@Override
			public void onClick(View v) {
				
				// Ignores taps within 2 seconds of the last accepted one; each button listener
				// keeps its own oldTime.
				if(System.currentTimeMillis()-oldTime<2000){
					return;
				}
				oldTime=System.currentTimeMillis();
				Intent intent=new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				// Result code PHOTOZOOM makes onActivityResult send the picked image straight to
				// cropping.
				getParent().startActivityForResult(intent, PHOTOZOOM);
			}
		});
		
		btnCamera.setOnClickListener(new View.OnClickListener() {
			long oldTime=0;
			@Override
			public void onClick(View v) {
				
				if(System.currentTimeMillis()-oldTime<2000){
					return;
				}
				oldTime=System.currentTimeMillis();
				
				Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Full-size capture goes to temp.jpg at the external storage root, the file the
				// PHOTOHRAPH branch then crops.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp.jpg")));
				getParent().startActivityForResult(intent, PHOTOHRAPH);
			}
		});
		
		btnPrievew.setOnClickListener(new View.OnClickListener(){
			long oldTime=0;
			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis()-oldTime<2000){
					return;
				}
				oldTime=System.currentTimeMillis();
				
				if(selectImg==null||!selectImg.isFile()){
					ToastUtil.show(AddCompanyActivity.this, "没有选择商铺照片");
					return;
				}
				Intent i=new Intent(AddCompanyActivity.this,PriviewActivity.class);
				// File is Serializable, so the preview screen receives it as an extra.
				i.putExtra("img", selectImg);
				AddCompanyActivity.this.startActivity(i);
			}
			
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press triggers back(); held-key repeats fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Switches the view to the company list instead of finishing this activity.
	 */
	private void back() {
		ChangeViewUtil.change(AddCompanyActivity.this,
				CompanyListActivity.class);
	}
	
	/**
	 * Raw Map generics let one varargs array carry both the file map and the string map.
	 */
	class AddCompanyTask extends AsyncTask<Map,String,String>{
		private String pMsg="添加中,请稍候!";
		CustomProgressDialog mpDialog;
		
		@Override
		protected void onPreExecute() {
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog
						.createDialog(AddCompanyActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Map... params) {
			Map<String,File> files=params[0];
			Map<String,String> args=params[1];
			// Posts the fields and the "upload" file to the add action and returns the response
			// body for onPostExecute.
			return NetworkUtil.upload("jsonCompany!add.action", files, args, AddCompanyActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The server replies with JSON: an "__ok" message on success, otherwise an "__error"
			// message. Any parse or lookup failure falls to the catch and shows a generic failure
			// dialog.
			mpDialog.dismiss();
			String error;
			try{
				Log.d("添加商铺请求返回", result);
				JSONObject obj=new JSONObject(result);
				if(obj.has("__ok")){
					ToastUtil.show(AddCompanyActivity.this, obj.getString("__ok"));
					// Flags the list screen to reload so the new shop appears after back().
					CompanyListActivity.AUTO_LOAD_DATA=true;
					AddCompanyActivity.this.back();
				}else{
					error=obj.getString("__error");
					Log.e("添加商铺请求返回", error);
					DialogUtil.showMsg(AddCompanyActivity.this, error);
				}
			}catch(Exception e){
				error=e.getMessage();
				e.printStackTrace();
				DialogUtil.showMsg(AddCompanyActivity.this, "添加失败:"+error);
			}
		}
	}
	
	class LoadCbdTask extends AsyncTask<String,String,String>{
		private String pMsg="商圈加载中,请稍候...";	
		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(AddCompanyActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String cityId=params[0];
			// Fetches districts for one city with a GET carrying cityId as the query.
			return NetworkUtil.get("json!cbd.action", "cityId="+cityId, AddCompanyActivity.this, true);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Parses into the shared collections, then refreshes the district picker; the
				// finally block closes the dialog even if parsing throws.
				JsonProcesser.processCbdJson(result, cbds, cbdsMap);
				initCbdData();
			} catch (JSONException e) {
				L.e("切换城市,加载商圈", e.getMessage());
				e.printStackTrace();
			} finally {
				mpDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
