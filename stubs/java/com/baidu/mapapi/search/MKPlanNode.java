// Stand-in for the Baidu search SDK's MKPlanNode: a route end, given by point or by place name.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
