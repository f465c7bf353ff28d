// Stand-in for the Baidu location SDK's LocationClient: there is no positioning here, so it
// reports one fixed position in 天津 to its listeners, on the main thread, when started or asked.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
	private static final BDLocation FIX = new BDLocation(39.1256, 117.1903, "天津市和平区南京路189号");
	private ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private BDLocation lastKnown;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** 已启动时返回0并稍后回报位置，未启动返回1 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		report();
		return 0;
	}

	/** 最近一次回报的位置，还没有回报过时为null */
	public BDLocation getLastKnownLocation() {
		return lastKnown;
	}

	private void report() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				lastKnown = FIX;
				// 监听器可能在回调里注销自己，所以遍历副本
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(FIX);
				}
			}
		});
	}
}
