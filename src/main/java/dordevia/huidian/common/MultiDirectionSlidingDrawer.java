/*
 * A ViewGroup drawer whose handle and content children are found by ids given in XML attributes. A
 * single float, mPosition, runs from 0 when open to 1 when closed. onLayout maps it onto the pixel
 * span between the open and closed handle positions along the chosen axis and places the content
 * against the handle. Taps on the handle either jump straight to an end through moveTo or call
 * startAnimation, which steps mPosition on a Handler and finishes in moveTo. moveTo alone updates
 * mExpanded, shows or hides the content and fires the listeners.
 */
package dordevia.huidian.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import dordevia.huidian.R;

/**
 * 可从四个方向拉出的抽屉：由把手(handle)和内容(content)两个子view组成。
 * direction：0 从上向下，1 从下向上(缺省)，2 从左向右，3 从右向左。
 * 关闭时只露出把手(距起始边bottomOffset)，打开时把手停在距另一边topOffset处，内容铺在两者之间。
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
	/**
	 * Values of the direction attribute. The constructor reduces them to the flags mVertical and
	 * mInvert, so any other value behaves like 3 because both flags end up false.
	 */
	private static final int ORIENTATION_TTB = 0;
	private static final int ORIENTATION_BTT = 1;
	private static final int ORIENTATION_LTR = 2;
	private static final int ORIENTATION_RTL = 3;

	/**
	 * Animation length and delay between steps, both in milliseconds. A full open or close takes
	 * about 19 steps.
	 */
	private static final int ANIMATION_DURATION = 300;
	private static final int ANIMATION_FRAME = 16;

	private int mHandleId;
	private int mContentId;
	private View mHandle;
	private View mContent;

	// 竖直方向拉动
	private boolean mVertical;
	// 从上向下或从左向右(打开的一端在后面)
	private boolean mInvert;
	/**
	 * mBottomOffset is the gap between the closed handle and the edge it rests against. mTopOffset
	 * is the gap between the open handle and the edge it opens toward.
	 */
	private int mBottomOffset;
	private int mTopOffset;
	private boolean mAllowSingleTap;
	private boolean mAnimateOnClick;

	private boolean mExpanded = false;
	// 把手所在位置：0为打开，1为关闭
	private float mPosition = 1f;

	/**
	 * Created on the thread that builds the view, so animation steps run on that thread's looper.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Start time, start position and target of the running animation; mAnimationStep interpolates
	 * between the two positions.
	 */
	private long mAnimationStart;
	private float mAnimationFrom;
	private float mAnimationTo;

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MultiDirectionSlidingDrawer, defStyle, 0);

		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, ORIENTATION_BTT);
		mVertical = (direction == ORIENTATION_BTT || direction == ORIENTATION_TTB);
		mInvert = (direction == ORIENTATION_TTB || direction == ORIENTATION_LTR);
		mBottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		mTopOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		// Both flags default to true when the attributes are absent.
		mAllowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		mAnimateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);

		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		// getResourceId returns 0 when the attribute is missing, so a drawer declared without a
		// handle or content id is rejected here.
		if (mHandleId == 0) {
			throw new IllegalArgumentException("handle属性必须引用一个子view");
		}
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		if (mContentId == 0) {
			throw new IllegalArgumentException("content属性必须引用一个子view");
		}
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		if (mHandle == null) {
			throw new IllegalArgumentException("handle属性必须引用一个子view");
		}
		mContent = findViewById(mContentId);
		if (mContent == null) {
			throw new IllegalArgumentException("content属性必须引用一个子view");
		}
		// The drawer starts closed, with mPosition at 1 and the content hidden.
		mContent.setVisibility(View.GONE);

		// 单击把手开关抽屉
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mAllowSingleTap) {
					return;
				}
				if (mExpanded) {
					if (mAnimateOnClick) {
						animateClose();
					} else {
						close();
					}
				} else {
					if (mAnimateOnClick) {
						animateOpen();
					} else {
						mContent.setVisibility(View.VISIBLE);
						// Without animation the drawer opens at once, and moveTo fires the open
						// listener.
						moveTo(0f);
					}
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// The handle keeps its own measured size.
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		if (mVertical) {
			// The content gets exactly the space left along the axis after the handle and
			// mTopOffset, floored at 0. For example, height 800 with a 60 px handle and mTopOffset
			// 40 gives 700.
			int contentHeight = Math.max(0, height - mHandle.getMeasuredHeight() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		} else {
			int contentWidth = Math.max(0, width - mHandle.getMeasuredWidth() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		// Takes the full size given by the specs whatever their mode.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int size = mVertical ? height : width;
		int handleSize = mVertical ? mHandle.getMeasuredHeight() : mHandle.getMeasuredWidth();
		int contentSize = mVertical ? mContent.getMeasuredHeight() : mContent.getMeasuredWidth();

		int openPos;
		int closedPos;
		if (mInvert) {
			// Inverted drawers open toward the far edge, so the handle travels from mBottomOffset
			// to size - handleSize - mTopOffset.
			openPos = size - handleSize - mTopOffset;
			closedPos = mBottomOffset;
		} else {
			openPos = mTopOffset;
			closedPos = size - handleSize - mBottomOffset;
		}
		// Linear mapping. For example, bottom-to-top with size 800, a 60 px handle and zero
		// offsets gives openPos 0 and closedPos 740, so mPosition 0.5 puts the handle at 370.
		int handlePos = openPos + (int) ((closedPos - openPos) * mPosition);
		// The content sits on the side of the handle toward the closed edge: after it normally,
		// and before it when inverted.
		int contentPos = mInvert ? handlePos - contentSize : handlePos + handleSize;

		int hw = mHandle.getMeasuredWidth();
		int hh = mHandle.getMeasuredHeight();
		if (mVertical) {
			// The handle is centred across the axis, while the content starts at 0 and spans its
			// measured size.
			int left = (width - hw) / 2;
			mHandle.layout(left, handlePos, left + hw, handlePos + hh);
			mContent.layout(0, contentPos, mContent.getMeasuredWidth(), contentPos + contentSize);
		} else {
			int top = (height - hh) / 2;
			mHandle.layout(handlePos, top, handlePos + hw, top + hh);
			mContent.layout(contentPos, 0, contentPos + contentSize, mContent.getMeasuredHeight());
		}
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		mOnDrawerCloseListener = onDrawerCloseListener;
	}

	/**
	 * 立即关闭，不带动画
	 */
	public void close() {
		moveTo(1f);
	}

	/**
	 * 以动画拉开抽屉，结束时通知OnDrawerOpenListener
	 */
	public void animateOpen() {
		mContent.setVisibility(View.VISIBLE);
		// The content is made visible before the first step so it is drawn while sliding in. On
		// close it stays visible until moveTo hides it at the end.
		startAnimation(0f);
	}

	/**
	 * 以动画收起抽屉，结束时通知OnDrawerCloseListener
	 */
	public void animateClose() {
		startAnimation(1f);
	}

	private void startAnimation(float to) {
		// Removing any pending step first means a new animation replaces a running one instead of
		// two stepping together.
		mHandler.removeCallbacks(mAnimationStep);
		// Starting from the current mPosition lets an animation reverse midway without a jump.
		mAnimationFrom = mPosition;
		mAnimationTo = to;
		mAnimationStart = SystemClock.uptimeMillis();
		mHandler.post(mAnimationStep);
	}

	private final Runnable mAnimationStep = new Runnable() {
		@Override
		public void run() {
			// t is the elapsed fraction of the animation. For example, opening from 1 to 0, at 150
			// ms t is 0.5 and mPosition becomes 0.5.
			float t = (SystemClock.uptimeMillis() - mAnimationStart) / (float) ANIMATION_DURATION;
			if (t >= 1f) {
				// Snapping to the exact target lets moveTo test for 0f and settle the state, since
				// a late frame can find t past 1.
				moveTo(mAnimationTo);
			} else {
				mPosition = mAnimationFrom + (mAnimationTo - mAnimationFrom) * t;
				// Each step only requests layout, and onLayout reads the new mPosition.
				requestLayout();
				mHandler.postDelayed(this, ANIMATION_FRAME);
			}
		}
	};

	/**
	 * 停在打开(0)或关闭(1)的位置，状态变化时通知监听器
	 */
	private void moveTo(float position) {
		mHandler.removeCallbacks(mAnimationStep);
		mPosition = position;
		// Any position other than exactly 0 counts as closed. Every call site shown passes exactly
		// 0 or 1.
		if (position == 0f) {
			mContent.setVisibility(View.VISIBLE);
			requestLayout();
			// Listeners fire only on a real change of state, so opening an already open drawer
			// notifies nobody.
			if (!mExpanded) {
				mExpanded = true;
				if (mOnDrawerOpenListener != null) {
					mOnDrawerOpenListener.onDrawerOpened();
				}
			}
		} else {
			mContent.setVisibility(View.GONE);
			requestLayout();
			if (mExpanded) {
				mExpanded = false;
				if (mOnDrawerCloseListener != null) {
					mOnDrawerCloseListener.onDrawerClosed();
				}
			}
		}
	}

	public static interface OnDrawerOpenListener {
		public void onDrawerOpened();
	}

	public static interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}
}
