// Stand-in for the Baidu search SDK's MKDrivingRouteResult.
package com.baidu.mapapi.search;

/**
 * Lacks the SDK's getEnd and getNumPlan.
 */
public class MKDrivingRouteResult {
	private MKPlanNode start;
	private MKRoutePlan[] plans;

	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan... plans) {
		this.start = start;
		this.plans = plans;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKRoutePlan getPlan(int index) {
		return plans[index];
	}
}
