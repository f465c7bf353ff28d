// Stand-in for the Baidu map SDK's Overlay: the common type of what a MapView's getOverlays() holds.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class Overlay {

	/**
	 * 地图把触摸事件先交给覆盖物(最上层的先)，返回true表示已处理
	 */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	/**
	 * 地图按覆盖物的先后次序画出它们；没有可画内容的覆盖物什么也不画
	 */
	void draw(Canvas canvas, MapView mapView) {
	}
}
