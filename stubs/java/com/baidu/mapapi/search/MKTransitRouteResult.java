// Stand-in for the Baidu search SDK's MKTransitRouteResult: the transit plans, shortest first.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKTransitRouteResult {
	private MKPlanNode start;
	private ArrayList<MKTransitRoutePlan> plans;

	MKTransitRouteResult(MKPlanNode start, ArrayList<MKTransitRoutePlan> plans) {
		this.start = start;
		this.plans = plans;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public int getNumPlan() {
		return plans.size();
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
