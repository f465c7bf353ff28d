// Stand-in for the Baidu map SDK's Graphic: a Geometry drawn with a Symbol.
package com.baidu.mapapi.map;

public class Graphic {
	Geometry geometry;
	Symbol symbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}
}
