/*
 * Animates a view's layout height from initHeight to targetHeight, and disables the given list
 * while the animation runs.
 */
package com.yh78.membercard;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

/**
 * 动画类
 * 
 */
public class ExpandAnimation extends Animation {
	View view;
	int initHeight;
	int targetHeight;
	ListView listView;
	boolean animationFinished;

	public ExpandAnimation(View view, int initHeight, int targetHeight, final ListView listView) {
		this.listView = listView;
		this.initHeight = initHeight;
		this.view = view;
		this.targetHeight = targetHeight;
		// Animation holds only one listener, so a caller that later sets its own replaces this
		// one, and the list is then not disabled here.
		setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {
				animationFinished = false;
				listView.setEnabled(false);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				animationFinished = true;
				listView.setEnabled(true);
			}
		});
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, going from 160 to 700 at interpolatedTime 0.5 gives 160 + (int)(540 * 0.5)
		// = 430. requestLayout is needed so the new height is measured on the next pass.
		view.getLayoutParams().height = initHeight + (int) ((targetHeight - initHeight) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
