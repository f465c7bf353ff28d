// Stand-in for the Baidu map SDK's Symbol: line and fill style of a Graphic.
package com.baidu.mapapi.map;

public class Symbol {
	int lineColor;
	int lineWidth;
	int surfaceColor;
	int surfaceStatus;

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;

		int toArgb() {
			return android.graphics.Color.argb(alpha, red, green, blue);
		}
	}

	public void setLineSymbol(Color color, int width) {
		lineColor = color.toArgb();
		lineWidth = width;
	}

	public void setSurface(Color color, int status, int lineWidth) {
		surfaceColor = color.toArgb();
		surfaceStatus = status;
		this.lineWidth = lineWidth;
	}
}
