// Stand-in for the Baidu search SDK's MKRoute: a driving or walking route, its steps and length.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKRoute {
	private int distance;
	private ArrayList<MKStep> steps;

	MKRoute(int distance, ArrayList<MKStep> steps) {
		this.distance = distance;
		this.steps = steps;
	}

	/** 路线长度，单位米 */
	public int getDistance() {
		return distance;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}
}
