/*
 * Banner view that shows a rotating series of ads fetched from the server. initAdLoop starts a
 * LoadAdTask whose background loop requests the next ad by the previous order number and parses
 * the JSON into the shared ad field. It then publishes progress so the UI thread shows the image,
 * and waits out the ad's duration and any pause. The close button, detaching from the window, or
 * repeated request or parse failures end the loop; attaching again restarts it unless the view was
 * closed. The view stays hidden until the first ad is shown.
 */
package dordevia.huidian.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dordevia.huidian.R;
import dordevia.huidian.common.ImageUtils;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.Ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ad容器，内部维持广告播放
 */
public class AdView extends RelativeLayout {
	ImageView adImage;
	ImageView closeBtn;
	/**
	 * Set by the close button and read by the worker loop; once it is true, the loop is never
	 * restarted.
	 */
	boolean isClose = false;
	LoadAdTask loadAdTask;
	OnAdClickListener onAdClickListener;
	/**
	 * One object, overwritten by each parsed ad and handed to the click listener; before the first
	 * ad arrives it is a fresh Ad.
	 */
	Ad ad;
	
	/**
	 * Set by adPause and adResume; the worker checks it only after an ad's display time has
	 * passed.
	 */
	private boolean isPause = false;

	public AdView(Context context) {
		super(context);
		initView();
		initEvents();
		initData();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initEvents();
		initData();
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
		initEvents();
		initData();
	}

	public void adResume(){
		isPause = false;
	}
	
	public void adPause(){
		isPause = true;
	}
	
	public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
		this.onAdClickListener = onAdClickListener;
	}

	private void initEvents() {
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isClose = true;
				// cancel(true) also interrupts the worker's sleep, so the loop sees the
				// cancellation sooner.
				loadAdTask.cancel(true);
				setVisibility(GONE);
			}
		});

		adImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAdClickListener != null)
					onAdClickListener.onClick(ad);
			}
		});
	}

	private void initData() {
		ad = new Ad();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 重新显示时，接着播放移出窗口时停下的广告
		if (loadAdTask != null && loadAdTask.isCancelled() && !isClose) {
			// A cancelled AsyncTask cannot run again, so the field is cleared to let initAdLoop
			// build a new task. This happens only if a loop was started earlier.
			loadAdTask = null;
			initAdLoop();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// 离开界面（移出窗口或Activity销毁）时停止广告循环
		if (loadAdTask != null) {
			loadAdTask.cancel(true);
		}
		super.onDetachedFromWindow();
	}

	public void initAdLoop() {
		// Only one loop runs per view. Later calls do nothing, even after a close. The loop runs
		// until the view is closed or detached, so it runs on the pool, not on the serial executor
		// that the app's other tasks share.
		if (loadAdTask == null) {
			loadAdTask = new LoadAdTask(this.getContext());
			loadAdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void initView() {
		LayoutInflater.from(this.getContext()).inflate(R.layout.ad_view, this,
				true);
		this.setVisibility(GONE);
		adImage = (ImageView) findViewById(R.id.imgAdView);
		closeBtn = (ImageView) findViewById(R.id.imgBtnClose);
	}

	public interface OnAdClickListener {
		public void onClick(Ad ad);
	}

	/**
	 * 不停的广告请求任务，在广告请求成功时更新UI，然后等待该广告显示指定的时间。
	 * 
	 */
	class LoadAdTask extends AsyncTask<String, String, String> {

		private Context context;

		public LoadAdTask(Context pContext) {
			this.context = pContext;
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			String ret = null;
			int processJsonTryCount = 0;
			int requestAdTryCount = 0;
			// Each pass requests one ad; five empty responses in a row, or five parse failures in
			// a row, end the loop.
			while (!isClose && !isCancelled()) {
				json = requestAd(ad.getOrderNum());
				requestAdTryCount++;

				if (!StringUtil.isNull(json)) {
					// A non-empty response resets the empty-response count even if it then fails
					// to parse.
					requestAdTryCount = 0;
					processJsonTryCount++;
					try {
						processJson(json);
					} catch (JSONException e) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// processJsonTryCount is reset only after a successful parse, so it counts
						// parse failures in a row.
						if (processJsonTryCount < 5) {
							continue;
						} else {
							break;
						}
					}
					processJsonTryCount = 0;
					// Hands display over to onProgressUpdate on the UI thread; the sleep that
					// follows keeps this ad on screen for its duration in seconds.
					publishProgress();
					try {
						Thread.sleep(ad.getDuration() * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					waitPageShow();

				} else {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (requestAdTryCount >= 5)
						break;
				}

			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Skipped after close, so an ad fetched while the close happened cannot make the view
			// visible again.
			if (!isClose) {
				Bitmap b = ImageUtils.getBitmap(ad.getImageBASE64().getBytes());
				// Set Params
				float targetWidth = getResources().getDisplayMetrics().widthPixels;
				// Scales the image to the screen width and keeps its aspect ratio: a 540x100
				// bitmap on a screen 1080 pixels wide gets height 1080/540*100 = 200.
				float targetHeight = (targetWidth / b.getWidth())
						* b.getHeight();
				adImage.setLayoutParams(new RelativeLayout.LayoutParams(
						(int) targetWidth, (int) targetHeight));
				adImage.setImageBitmap(b);
				setVisibility(VISIBLE);
			}
			super.onProgressUpdate(values);
		}

		/**
		 * 解析Json 格式，保存到ad域中
		 * 
		 * @param json
		 * @throws JSONException
		 */
		private void processJson(String json) throws JSONException {
			// All four values are read before any is stored, so a missing key throws before the ad
			// is changed and the previous ad stays intact.
			JSONObject jsonObject = new JSONObject(json);
			String orderNum = jsonObject.getString("orderNum");
			int duration = jsonObject.getInt("duration");
			JSONObject jsonAd = jsonObject.getJSONObject("ad");
			String imageBASE64 = jsonAd.getString("imageBASE64");
			String adUrl = jsonAd.getString("adUrl");

			ad.setAdUrl(adUrl);
			ad.setDuration(duration);
			ad.setImageBASE64(imageBASE64);
			ad.setOrderNum(orderNum);
		}

		/**
		 * 等待网络联通
		 */
		private void waitNetwork() {
			// Polls every 5 s and returns early when the view is closed or detached.
			while (!isClose && !isCancelled() && !NetworkUtil.hasAvailableNetwork(context)) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		private void waitPageShow(){
			int x = 0;
			// Polls every 3 s while paused, until the view is detached. x only numbers the log lines.
			while(isPause && !isCancelled()){
				try {
					L.d("waitPageShow", x+"");
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				x++;
			}
		}
		/**
		 * 请求广告。
		 * 
		 * @param orderNum
		 *            订单号
		 * @return 返回Json格式
		 */
		private String requestAd(String orderNum) {
			waitNetwork();

			// Blocks in waitNetwork first, then sends the previous ad's order number as order=...,
			// or an empty parameter string when StringUtil.isNull holds for it.
			String ret = NetworkUtil.get("json!nextAD.action",
					StringUtil.isNull(orderNum) ? "" : "order=" + orderNum,
					context);
			return ret;
		}

	}
}
