/*
 * Stacks two full-size children at the origin, with child 0 as a menu and child 1 as the content
 * drawn over it. It slides them sideways with scrollTo to show or hide the menu across 80% of the
 * width. dispatchTouchEvent decides on each press whether the gesture may drag.
 * onInterceptTouchEvent takes the gesture from the children. onTouchEvent moves both children with
 * the finger and settles them open or closed on release. mScreenState, mScrollState, mOnClick and
 * touchX carry one press's decisions through these methods. close animates the content back with
 * the Scroller, stepped by computeScroll.
 */
package dordevia.huidian.Flipper;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

//左右滑动切换菜单
public class FlipperView extends ViewGroup
{
	private Scroller mScroller;//关闭菜单时使用的滚动器
	private int downX = 0;//按下时的x
	private int moveX = 0;//移动时候的x
	private VelocityTracker mVelocityTracker;// 速度追踪器

	private int mScreenState = 0;// 屏幕的状态（0关闭，1打开）
	private int mTouchState = 0;// 触摸状态(0重置，1滑动)
	private int mScrollState = 0;// 滚动状态(0禁止，1允许)
	private int mVelocityValue = 0;// x轴滚动速度   
	private boolean mOnClick = false;//是否点击
	
	/**
	 * Static, so all instances share these values and the last one measured sets them.
	 */
	public static int screenWidth;//屏幕宽
	public static int screenHight;//屏幕高
	/**
	 * Width of the edge strip where a drag may start: the left strip when closed, the right strip
	 * when open.
	 */
	public int mWidth;//可点阀值
	/**
	 * The x of the last press that came while no close animation ran; isMenuListen and the release
	 * intercept compare it with the right strip.
	 */
	public int touchX;//触摸点的x坐标
	/**
	 * Minimum drag before interception, compared against a density-scaled distance.
	 */
	public int touchLength;//最小的滑动判定
	public FlipperView(Context context)
	{
		super(context);
		mScroller = new Scroller(context);
	}

	// 对子控件进行布局。（自定义viewGroup的时候需要重载此方法才能把子控件摆放到屏幕上）
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Every child is placed at 0,0 with its measured size, so the children overlap and the
		// content at index 1 draws over the menu at index 0.
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			int height = child.getMeasuredHeight();
			int width = child.getMeasuredWidth();
			child.layout(0, 0, width, height);
		}
	}

	// 该控件的尺寸测量方法
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		screenWidth=width;
		screenHight=height;
		setMeasuredDimension(width, height);

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View child = getChildAt(i);
			// Children get this view's own specs, so each one fills the same width and height.
			child.measure(widthMeasureSpec, heightMeasureSpec);// 测量子控件
		}
		// The thresholds follow the width of this measure, so they hold before the first layout.
		mWidth = (int)(width * 0.2);
		// For example, a width of 1080 gives mWidth 216 and touchLength 108.
		touchLength = (int)(width * 0.1);
	}

	// 按下时判断是否允许滚动菜单
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN://按住
			// A press during the close animation skips the block below, so mScrollState and
			// mOnClick keep their values from the previous gesture.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_RESTART : TOUCH_STATE_SCROLLING;//判断是否现在正在移动
			if (mTouchState == TOUCH_STATE_RESTART)
			{
				int touchX = (int)ev.getX();
				this.touchX = touchX;
				
				// This local shadows the static field. Example at width 1000 (mWidth 200): closed
				// and x=150 allows a drag; open and x=850 allows one and marks a click; open and
				// x=500 allows nothing.
				int screenWidth = getWidth();// 屏幕宽度
				// 在需要捕获触摸事件的两种情况(当前菜单关闭时和菜单打开时)，都要判断当前的滚动状态
				if(touchX <= mWidth && mScreenState == SCREEN_STATE_CLOSE && mTouchState == TOUCH_STATE_RESTART || touchX >= screenWidth- mWidth && mScreenState == SCREEN_STATE_OPEN && mTouchState == TOUCH_STATE_RESTART)
				{
					if(mScreenState == SCREEN_STATE_OPEN)
					{
						mOnClick = true;
					}
					mScrollState = SCROLL_STATE_ALLOW;// 滚动状态为可滚动
					break;
				}
				mOnClick = false;
				mScrollState = SCROLL_STATE_NO_ALLOW;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	// 决定当前窗口是否要截获事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Returning true takes the rest of the gesture from the children, so later events go to
		// onTouchEvent.
		boolean flag = true;
		obtainVelocityTracker(ev);// 取得速度追踪器
		
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_RESTART : TOUCH_STATE_SCROLLING;
			// When idle this holds only while the menu is open and the press is in the right
			// strip, so a press on the visible content edge is taken at once.
			if (mTouchState == TOUCH_STATE_RESTART && !isMenuListen() && !isContentViewListen())
			{
				return flag;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = (int) ev.getX();// 要拖动到的坐标点
			// applyDimension treats the pixel difference as dp, so it is multiplied by screen
			// density. Example: density 3 and a 40 px move give 120, past a touchLength of 108.
			int distance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.abs(downX - moveX),getResources().getDisplayMetrics());// 滑动坐标点的偏移量(换算绝对值)
			mOnClick = false;
			// A maxVelocity of 1.0 clamps the velocity to magnitude 1 px/s, so any motion passes
			// the 0.1 test.
			mVelocityTracker.computeCurrentVelocity(1000, 1.0f);// 初始化速度追踪器
			if (mScrollState == SCROLL_STATE_ALLOW&& Math.abs(mVelocityTracker.getXVelocity()) > 0.1 && distance > touchLength)
			{
				return flag;
			}
			break;
		case MotionEvent.ACTION_UP:
			releaseVelocityTracker();
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_RESTART : TOUCH_STATE_SCROLLING;
			if(mScreenState == SCREEN_STATE_OPEN && mTouchState == TOUCH_STATE_RESTART && touchX > getWidth()- mWidth)
			{
				return flag;
			}
			break;
		default:
			break;
		}
		flag = super.onInterceptTouchEvent(ev);
		return flag;
	}

	// 处理拖动事件
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean flag = true;
		obtainVelocityTracker(event);// 获取触屏的速度
		
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_RESTART : TOUCH_STATE_SCROLLING;// 滚动执行完毕后，还是为0,如果在滚动时再点击，则为滚动状态值为1.
			// Claims the gesture with true only in the same open, right-strip case; otherwise the
			// result comes from super.onTouchEvent.
			if (mTouchState == TOUCH_STATE_RESTART && !isMenuListen() && !isContentViewListen())
			{
				return flag;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Pixels per millisecond: a drag slower than 1 px/ms gives 0, and the half-screen rule
			// on up decides.
			mVelocityTracker.computeCurrentVelocity(1);
			mVelocityValue = (int) mVelocityTracker.getXVelocity();

			// Children follow the finger only left of 80% of the width. Example at width 1000 and
			// x=300: the menu scrolls to 500 and the content shifts right by 300. Past x=800 both
			// keep their last offsets.
			if ((event.getX() - getWidth() * 0.8) < 0)
			{
				getChildAt(0).scrollTo((int) (getWidth() * 0.8) - (int) event.getX(), 0);
				getChildAt(1).scrollTo(-(int) (event.getX()), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			releaseVelocityTracker();
			// A press marked as a click on the right strip closes the menu on release, with no
			// animation.
			if(mOnClick)
			{
				mOnClick = false;
				mScreenState = SCREEN_STATE_CLOSE;
				getChildAt(0).scrollTo((int) (getWidth() * 0.8), 0);
				getChildAt(1).scrollTo(0, 0);
				invalidate();
			}else{
				// mVelocityValue is an int in px/ms from the last move, so the 0.6 tests mean at
				// least 1 px/ms. A speed of 1.7 truncates to 1 and opens; 0.9 truncates to 0 and
				// falls to the half-screen rule.
				if(mScrollState == SCROLL_STATE_ALLOW)// 滚动状态为“可滚动”
				{
					// 根据x轴速度决定打开或关闭菜单
					if(mVelocityValue > 0.6)
					{
						mScreenState = SCREEN_STATE_OPEN;
						getChildAt(0).scrollTo(0, 0);
						getChildAt(1).scrollTo(-(int) (getWidth() * 0.8), 0);
						invalidate();//重新绘制
					}else if(mVelocityValue < -0.6)
					{
						mScreenState = SCREEN_STATE_CLOSE;
						getChildAt(0).scrollTo((int) (getWidth() * 0.8), 0);
						getChildAt(1).scrollTo(0, 0);
						invalidate();//重新绘制
					}else{
						// 速度较小时，未过半屏则关闭
						if (event.getX() < (getWidth() / 2))
						{
							// Example at width 1000: a slow release at x=450 closes, and one at
							// x=500 opens.
							mScreenState = SCREEN_STATE_CLOSE;
							getChildAt(0).scrollTo((int) (getWidth() * 0.8), 0);
							getChildAt(1).scrollTo(0, 0);
							invalidate();
						} else{
							// 过半屏则打开
							mScreenState = SCREEN_STATE_OPEN;
							getChildAt(0).scrollTo(0, 0);
							getChildAt(1).scrollTo(-(int) (getWidth() * 0.8), 0);
							invalidate();
						}
					}
				}
			}
			break;
		default:
			break;
		}
		
		flag = super.onTouchEvent(event);
		return flag;
	}

	// 获取速度追踪器，并将事件动作划入速度追踪器。
	private void obtainVelocityTracker(MotionEvent event)
	{
		// Created lazily and fed by both onInterceptTouchEvent and onTouchEvent until a release
		// recycles it.
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();// 获取触屏速度
		} 
		mVelocityTracker.addMovement(event);
	}

	// 释放速度追踪器
	private void releaseVelocityTracker()
	{
		if (mVelocityTracker != null)
		{
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	// 判断是否监听内容界面的滑动事件
	public boolean isContentViewListen()
	{
		// Also refreshes mTouchState as a side effect, as isMenuListen does.
		mTouchState = mScroller.isFinished() ? TOUCH_STATE_RESTART: TOUCH_STATE_SCROLLING;
		
		if(mScreenState == SCREEN_STATE_CLOSE && mTouchState == TOUCH_STATE_RESTART)
		{
			return true;
		} else{
			return false;
		}
	}

	// 判断是否监听菜单的滑动事件
	public boolean isMenuListen()
	{
		mTouchState = mScroller.isFinished() ? TOUCH_STATE_RESTART: TOUCH_STATE_SCROLLING;
		// touchX below width minus mWidth means the press landed on the menu rather than on the
		// content strip.
		if(mScreenState == SCREEN_STATE_OPEN && mTouchState == TOUCH_STATE_RESTART && touchX < getWidth() - mWidth)
		{
			return true;
		} else{
			return false;
		}
	}

	// 打开菜单
	public void open()
	{
		mTouchState = mScroller.isFinished() ? TOUCH_STATE_RESTART : TOUCH_STATE_SCROLLING;
		// Does nothing while the close animation runs; otherwise it opens at once, without
		// animation.
		if (mTouchState == TOUCH_STATE_RESTART)
		{
			mScreenState = SCREEN_STATE_OPEN;
			getChildAt(0).scrollTo(0, 0);
			getChildAt(1).scrollTo(-(int) (getWidth() * 0.8), 0);
			invalidate();
		}
	}

	// 关闭菜单并切换内容界面
	public void close(View view)
	{
		mScreenState = SCREEN_STATE_CLOSE;
		// Animates only the content child, from its current offset to 0 over 600 ms; the menu
		// child keeps its offset. Example: from -800 the scroller runs dx +800.
		mScroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX(), 0, 600);
		invalidate();
		// computeScroll reads getChildAt(1) on every frame, so the animation moves the replacement
		// view installed here.
		setContentView(view);// 切换背景界面

	}
	
	// 更新滚动器的实时坐标
	@Override
	public void computeScroll()
	{
		super.computeScroll();
		// computeScrollOffset stays true until the animation ends, and postInvalidate schedules
		// the next frame, which calls this method again.
		if (mScroller.computeScrollOffset())
		{//更新坐标点的数值。
			getChildAt(1).scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	
	// 以下是自定义菜单界面控件操作方法
	public int getScreenState()
	{
		return mScreenState;
	}

	public void setContentView(View view)
	{
		// Requires a child at index 1; the new view takes this view's own layout params.
		removeViewAt(1);
		addView(view, 1, getLayoutParams());
	}

	public interface OnOpenListener
	{
		public void open();
	}

	public static final int SCREEN_STATE_OPEN = 1;// 屏幕开启状态
	public static final int SCREEN_STATE_CLOSE = 0;// 屏幕关闭状态
	public static final int TOUCH_STATE_RESTART = 0;// 触摸状态，重置
	public static final int TOUCH_STATE_SCROLLING = 1;// 触摸状态，滚动
	public static final int SCROLL_STATE_ALLOW = 1;// 滚动状态，允许滚动
	public static final int SCROLL_STATE_NO_ALLOW = 0;// 滚动状态，不允许滚动
}
