/*
 * Lets a merchant create a product listing for a company. The form collects a category, name,
 * intro, original and discounted price, rules, a start and end time and one photo, then uploads
 * them as a multipart request. On create, views are bound and listeners registered, and a
 * background task fetches the category list into goodsTypes and goodsTypeMap for the combo view.
 * The photo comes from the camera or the gallery and goes through a square crop; the cropped
 * bitmap is written to temp.jpg on external storage and kept in selectImg, which both preview and
 * submit read. A successful upload sets static flags on the product list and company-selection
 * classes and finishes this screen.
 */
package dordevia.huidian.activitys.buss;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import dordevia.huidian.R;
import dordevia.huidian.activitys.common.PriviewActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.DateUtil;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.JsonProcesser;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.GoodsType;
import dordevia.huidian.widget.ComboGoodsTypeView;
import dordevia.huidian.widget.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProductActivity extends Activity {
	
	//裁剪后的图片
	File selectImg;
	/**
	 * Both dates stay null until picked, which submit rejects. The date picker sets each one at
	 * midnight, and the time picker that follows then changes the same object in place.
	 */
	Date startDate;
	Date endDate;
	/**
	 * Read from the launching intent's "companyId" extra and sent unchanged as product.company.id.
	 */
	String companyId;
	
	Button btnBack;
	Button btnSend;
	//拍照
	ImageView btnCamera;
	//选择图片
	ImageView btnPicture;
	//预览按钮
	ImageView btnPrievew;
	
	EditText editProductName;
	EditText editIntro;
	EditText editPriceOrigin;
	EditText editPrice;
	EditText editDiscount;
	EditText editRules;
	TextView txtStartDate;
	TextView txtEndDate;
	/**
	 * Submit treats a getCurrentId value of "-1" as no category chosen.
	 */
	ComboGoodsTypeView goodsTypeView;
	
	/* 请求识别码 */    
    public static final int NONE = 0;
    /**
     * Request codes: camera capture, gallery pick (whose result is then sent to crop), and the
     * crop result that yields the final image.
     */
    public static final int PHOTOHRAPH = 1;// 拍照    
    public static final int PHOTOZOOM = 2; // 缩放    
    public static final int PHOTORESOULT = 3;// 结果  
    public static final String IMAGE_UNSPECIFIED = "image/*";  
  
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
        // NONE is 0, the same value as RESULT_CANCELED, so a cancelled camera, gallery or crop
        // screen ends handling here.
        if (resultCode == NONE)    
            return;    
        // 拍照    
        if (requestCode == PHOTOHRAPH){    
            // 设置文件保存路径这里放在跟目录下    
            File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");    
            // The camera wrote its image to temp.jpg through EXTRA_OUTPUT and may return no data
            // intent, so this branch runs before the null check below and crops the file directly.
            startPhotoZoom(Uri.fromFile(picture));    
        }  
          
        // Gallery and crop results carry their content in the intent, so nothing more can be done
        // without it.
        if (data == null)    
            return;    
          
        // 读取相册缩放图片    
        if (requestCode == PHOTOZOOM)    
            startPhotoZoom(data.getData());    
        // 处理结果    
        if (requestCode == PHOTORESOULT) {
            // The crop was asked for return-data, so the 320x320 bitmap arrives inline in the
            // "data" extra rather than as a file.
            Bundle extras = data.getExtras();    
            if (extras != null) {
            	//直接获取到bitmap再转成file文件
                Bitmap photo = (Bitmap) extras.getParcelable("data");    
                //保存到临时文件中
                selectImg = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                try {
                				FileOutputStream fos = new FileOutputStream(selectImg);
                				photo.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                				fos.flush();
                } catch (Exception e) {                				
                				ToastUtil.show(AddProductActivity.this, "图片选择失败");
                				L.e(AddCompanyActivity.class.getName(),e.getMessage());
                				e.printStackTrace();
                }
            }
        }  
               
        super.onActivityResult(requestCode, resultCode, data);    
    }  
      
    /**
     * Asks the system crop activity for a 1:1 crop scaled to 320x320 and returned inline. Its
     * result comes back to onActivityResult as PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {    
        Intent intent = new Intent("com.android.camera.action.CROP");    
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);    
        intent.putExtra("crop", "true");    
        intent.putExtra("aspectX", 1);    
        intent.putExtra("aspectY", 1); 
        intent.putExtra("outputX", 320); 
        intent.putExtra("outputY", 320); 
        intent.putExtra("return-data", true);    
        startActivityForResult(intent, PHOTORESOULT);    
    }   
    
    /**
     * Filled by LoadGoodsTypeTask through JsonProcesser, then handed to the combo view's adapter.
     */
    List<GoodsType> goodsTypes = new ArrayList<GoodsType>();    
	Map<String, List<GoodsType>> goodsTypeMap = new HashMap<String, List<GoodsType>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_product_layout);
		// Views must be bound before initEvents attaches listeners to them. initData runs last and
		// starts the category load that refreshes goodsTypeView.
		initView();
		initEvents();
		initData();
	}
	
	private void initData(){
		companyId = getIntent().getStringExtra("companyId");
		//加载分类数据
		new LoadGoodsTypeTask().execute();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnCamera = (ImageView) findViewById(R.id.btnCamera);
		btnPicture = (ImageView) findViewById(R.id.btnPicture);
		btnPrievew = (ImageView) findViewById(R.id.btnPrievew);
		
		editProductName = (EditText) findViewById(R.id.productName);
		editIntro = (EditText) findViewById(R.id.intro);
		editPriceOrigin = (EditText) findViewById(R.id.yj);
		editPrice = (EditText) findViewById(R.id.yhjg);
		editDiscount = (EditText) findViewById(R.id.discount);
		editRules = (EditText) findViewById(R.id.rules);			
		
		txtStartDate = (TextView) findViewById(R.id.txtStartDate);
		txtEndDate = (TextView) findViewById(R.id.txtEndDate);
		//分类选择框
		goodsTypeView = (ComboGoodsTypeView) findViewById(R.id.comboGoodstypeView);
	}

	private void initEvents() {
		/**
		 * 注册EditText焦点监听器
		 */
		View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
			@Override			
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs when either price field gains or loses focus. It recomputes the discount on
				// a ten-point 折 scale as price / original * 10: original 120 and price 90 give
				// 7.5, shown as "7.5折", and 100 and 80 give 8.0, which the "0.#" pattern shows as
				// "8折".
				String yj = editPriceOrigin.getText().toString();
				String yhjg = editPrice.getText().toString();
				if(!StringUtil.isNull(yj) && !StringUtil.isNull(yhjg)){
					try {
						float fyj = Float.parseFloat(yj);
						float fyhjg = Float.parseFloat(yhjg);
						float zk = (fyhjg / fyj)*10;
						editDiscount.setText(new DecimalFormat("0.#").format(zk)+"折");
					} catch (NumberFormatException e) {// 只有小数点等不是数的输入，算不出折扣
						editDiscount.getText().clear();
					}
				}else{
					// If either price is empty, the discount field is cleared, so submit will then
					// report the discount as missing.
					editDiscount.getText().clear();
				}
			}
		};
		
		//返回
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				back();						
			}
		});
		
		//监听输入框焦点
		editPrice.setOnFocusChangeListener(focusChangeListener);
		editPriceOrigin.setOnFocusChangeListener(focusChangeListener);
		
		//选择开始结束日期
		txtStartDate.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
					DialogUtil.dateDialog(AddProductActivity.this, "开始日期", new DatePickerDialog.OnDateSetListener() {						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// Date takes years since 1900 and a zero-based month, which matches
							// DatePicker's zero-based monthOfYear. The time starts at 00:00, and
							// the time dialog that follows is seeded with this date.
							startDate = new Date(year-1900, monthOfYear, dayOfMonth, 0, 0, 0);
							txtStartDate.setText(DateUtil.format(startDate, "MM-dd HH:mm"));
							DialogUtil.timeDialog(AddProductActivity.this, "开始时间", new TimePickerDialog.OnTimeSetListener() {								
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									// Mutates the Date created above, so if the time dialog is
									// dismissed the start stays at midnight of the chosen day.
									startDate.setHours(hourOfDay);
									startDate.setMinutes(minute);
									txtStartDate.setText(DateUtil.format(startDate, "MM-dd HH:mm"));
								}
							},startDate).show();
						}
					}).show();
			}
		});
		txtEndDate.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
					DialogUtil.dateDialog(AddProductActivity.this, "结束日期", new DatePickerDialog.OnDateSetListener() {						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// Same two-step date-then-time flow as the start date, applied to
							// endDate.
							endDate = new Date(year-1900, monthOfYear, dayOfMonth, 0, 0, 0);
							txtEndDate.setText(DateUtil.format(endDate, "MM-dd HH:mm"));
							DialogUtil.timeDialog(AddProductActivity.this, "结束时间", new TimePickerDialog.OnTimeSetListener() {								
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									endDate.setHours(hourOfDay);
									endDate.setMinutes(minute);
									txtEndDate.setText(DateUtil.format(endDate, "MM-dd HH:mm"));
								}
							},endDate).show();
						}
					}).show();
			}
		});
		
		//选择照片						
		btnPicture.setOnClickListener(new View.OnClickListener() {		
			// Time of this button's last accepted click. Starting at 0 lets the first click
			// through, and any click within 2000 ms of the previous accepted one is ignored.
			long oldTime = 0l;
			@Override
			public void onClick(View v) {
						//阻止连续点击
						if(System.currentTimeMillis() - oldTime < 2000){
							return;
						}					
						oldTime = System.currentTimeMillis();
						Intent intent = new Intent(Intent.ACTION_PICK,null); 
		        // The picked image's URI comes back under PHOTOZOOM and is then passed to
		        // startPhotoZoom for cropping.
		        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);  
		        startActivityForResult(intent, PHOTOZOOM);  
			}
		});  
		
		//拍照
		btnCamera.setOnClickListener(new View.OnClickListener() {		
			long oldTime = 0l;
			@Override
			public void onClick(View v) {
						//阻止连续点击
						if(System.currentTimeMillis() - oldTime < 2000){
							return;
						}					
						oldTime = System.currentTimeMillis();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		        // The camera writes the full image to temp.jpg, which onActivityResult then passes
		        // on to the crop.
		        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment  
		                .getExternalStorageDirectory(), "temp.jpg")));  
		        startActivityForResult(intent, PHOTOHRAPH); 
			}
		}); 
		
		//预览选好的店铺照片
		btnPrievew.setOnClickListener(new View.OnClickListener() {   
			long oldTime = 0l;
			public void onClick(View v) {
				//阻止连续点击
				if(System.currentTimeMillis() - oldTime < 2000){
					return;
				}					
				oldTime = System.currentTimeMillis();
				// Preview needs the cropped file to exist on disk, not merely a non-null
				// reference.
				if(selectImg != null && selectImg.isFile()){
					Intent i = new Intent(AddProductActivity.this,PriviewActivity.class);
					i.putExtra("img", selectImg);
					startActivity(i);
				}else{
					ToastUtil.show(AddProductActivity.this, "没有选择商铺照片");
				}
			}
		});
		
		//添加商品
		btnSend.setOnClickListener(new View.OnClickListener() {   
			public void onClick(View v) {
				// Checks run in form order and stop at the first failure with a toast. Rules is
				// the only text field allowed to be empty.
				String goodsType = goodsTypeView.getCurrentId();
				String productName = editProductName.getText().toString();
				String intro = editIntro.getText().toString();
				String price = editPrice.getText().toString();
				String priceOrigin = editPriceOrigin.getText().toString();
				String discount = editDiscount.getText().toString();
				String rules = editRules.getText().toString();
				// Read from stored config; an empty value stops submission and asks the user to
				// log in again.
				String userId = ConfigUtils.getString(getBaseContext(), "USER_ID");
				
				if(StringUtil.isNull(userId)){
					ToastUtil.show(AddProductActivity.this, "登录信息有误,请重新登录");
					return;
				}
				
				if("-1".equals(goodsType)){
					ToastUtil.show(AddProductActivity.this, "产品分类不能为空");
					return;
				}
				if(StringUtil.isNull(productName)){
					ToastUtil.show(AddProductActivity.this, "产品名称不能为空");
					return;
				}
				if(StringUtil.isNull(intro)){
					ToastUtil.show(AddProductActivity.this, "产品简介不能为空");
					return;
				}
				if(StringUtil.isNull(priceOrigin)){
					ToastUtil.show(AddProductActivity.this, "产品原价不能为空");
					return;
				}
				if(StringUtil.isNull(price)){
					ToastUtil.show(AddProductActivity.this, "优惠价格不能为空");
					return;
				}
				if(StringUtil.isNull(discount)){
					ToastUtil.show(AddProductActivity.this, "产品折扣不能为空");
					return;
				}
				if(startDate == null){
					ToastUtil.show(AddProductActivity.this, "开始日期不能为空");
					return;
				}
				if(endDate == null){
					ToastUtil.show(AddProductActivity.this, "结束日期不能为空");
					return;
				}
				// The end must be strictly after the start, so equal times are rejected as well.
				if(endDate.getTime() <= startDate.getTime()){
					ToastUtil.show(AddProductActivity.this, "结束日期不能小于开始日期");
					return;
				}
				if(selectImg == null || !selectImg.isFile()){
					ToastUtil.show(AddProductActivity.this, "没有选择产品照片");
					return;
				}
				
				// Form fields use the product.* names the upload action receives. shareCount
				// always starts at "0", and both times are sent as yyyy-MM-dd HH:mm:ss.
				Map<String,String> params = new HashMap<String, String>();
				params.put("product.shareCount", "0");
				params.put("product.goodstypeBig.id", goodsType);
				params.put("product.productName", productName);
				params.put("product.intro", intro);
				params.put("product.price", price);
				params.put("product.priceOrigin", priceOrigin);
				params.put("product.discount", discount);
				params.put("product.rules", rules);
				params.put("product.startTime", DateUtil.format(startDate,"yyyy-MM-dd HH:mm:ss"));
				params.put("product.endTime", DateUtil.format(endDate,"yyyy-MM-dd HH:mm:ss"));
				params.put("product.company.id", companyId);
				
				// The cropped photo goes as the multipart field "upload".
				Map<String,File> files = new HashMap<String, File>();
				files.put("upload", selectImg);
				
				L.d("请求参数", params.toString());
				
				//上传
				new AddProductTask().execute(files,params);
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key finishes the screen. Returning true stops the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	private void back(){
		this.finish();
	}
	
	class LoadGoodsTypeTask extends AsyncTask<String,String,String>{
			/**
			 * Created once per task instance on the first onPreExecute. It is dismissed in
			 * onPostExecute's finally block, so it closes even when parsing the categories fails.
			 */
			CustomProgressDialog mpDialog;
			private String pMsg = "分类数据加载中,请稍候...";
			
			protected void onPreExecute() {
					if (mpDialog == null) {
							mpDialog = CustomProgressDialog.createDialog(AddProductActivity.this);
							mpDialog.setMessage("");
							mpDialog.setCancelable(true);
					}
					mpDialog.show();
					super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
					return NetworkUtil.get("json!goodsType.action", AddProductActivity.this,true);
			}
			
			@Override
			protected void onPostExecute(String result) {
					try {
							// Fills goodsTypes and goodsTypeMap from the response, then refreshes
							// the combo view's adapter with those same collections.
							JsonProcesser.processGoodsTypeJson(result, goodsTypes, goodsTypeMap);
							//刷新UI
							goodsTypeView.getGoodsTypeAdapter().refresh(goodsTypes, goodsTypeMap);
					} catch (JSONException e) {
							Log.e("添加分类,加载分类数据",e.getMessage());
							e.printStackTrace();
					} finally {
							mpDialog.dismiss();
					}
					super.onPostExecute(result);
			}
	}
	
	/**
	 * 添加商品
	 */
	class AddProductTask extends AsyncTask<Map,String,String>{  
		     CustomProgressDialog mpDialog;  
		     private String pMsg = "添加中,请稍候!";  
		       
		     protected void onPreExecute() {  
		         if(mpDialog==null){  
		        	 mpDialog = CustomProgressDialog.createDialog(AddProductActivity.this);  
		        	 mpDialog.setMessage("");  
		        	 mpDialog.setCancelable(true);  
		         }  
		         mpDialog.show();  
		         super.onPreExecute();    
		     }  
		   
			@Override  
			protected String doInBackground(Map... params) {	
				// These unchecked casts rely on the execute(files, params) order used by the
				// submit handler.
				Map<String,File> files = params[0];
				Map<String,String> args = params[1];
				return NetworkUtil.upload("jsonProduct!add.action", files, args ,AddProductActivity.this);
			}			
			
		      @Override  
		      protected void onPostExecute(String result) {  
		    	  mpDialog.dismiss();
		    	  String error = null;
		          try{  
		        	  Log.d("添加优惠请求返回", result);
		        	  
		              // The reply is JSON holding either "__ok" with a success message or
		              // "__error" with a reason. An unparsable body or a missing "__error" throws,
		              // and the catch reports it as "添加失败:" plus the message.
		              JSONObject obj = new JSONObject(result);  
		              if(obj.has("__ok")){      
		            	  	ToastUtil.show(AddProductActivity.this, obj.getString("__ok"));
		            	  	//标记产品列表自动加载数据
		            	  	ProductListActivity.AUTO_LOAD_DATA = true;
		            	  	// Sets static flags on the product list and company-selection classes
		            	  	// before this screen finishes.
		            	  	CompanySelectedActivity.AUTO_BACK = true;
		            	  	back();
		              }else{
		            	  error = obj.getString("__error");
		            	  Log.e("添加优惠请求返回", error);
		            	  DialogUtil.showMsg(AddProductActivity.this, error);
		              }
					} catch (Exception e) {
	    	  			error = e.getMessage();
	    	  			e.printStackTrace();
	    	  			DialogUtil.showMsg(AddProductActivity.this, "添加失败:"+error);
	    	  		}  
		      } 
	};

}
