// Stand-in for the Baidu search SDK's MKRoutePlan: one plan of a driving or walking result.
package com.baidu.mapapi.search;

public class MKRoutePlan {
	private MKRoute[] routes;

	MKRoutePlan(MKRoute... routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int index) {
		return routes[index];
	}
}
