/*
 * Builds a radial pop-up menu for a map: one center view holding the main button, and seven item
 * views, each with a button and a label. The first click on any button builds out, settle and in
 * animation sets for every item, once. After that, the main button switches between flying the
 * items out along a circle and pulling them back in. When an item settles, the item and center
 * views are re-anchored on the map through MyMapView, so the map view must be given through
 * peformAnimation before then. An item click sends its label in a Message to one of four activity
 * handlers, chosen by index_jump, and then collapses the menu.
 */
package dordevia.huidian.widget;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.BusinessMapRouteActivity;
import dordevia.huidian.activitys.buss.GuideMapActivity;
import dordevia.huidian.activitys.common.BusinessMapAddressActivity;
import dordevia.huidian.activitys.nearby.NearbyMapActivity;

import java.util.ArrayList;
import java.util.List;

public class PopMenu implements View.OnClickListener {
	/**
	 * Distance in pixels from the center to each item's fully extended spot. The item then settles
	 * at two thirds of it, so the first item goes out to 130 on x and comes back to 86.
	 */
	private static final int RADIUS = 130;
	private LinearLayout boss;
	private GeoPoint bossPoint;
	private Button mMain;
	/**
	 * Set by peformAnimation and read only inside the settle-step end callback, where views are
	 * re-anchored. It must be set before that callback runs.
	 */
	MyMapView mMapView;
	View mPopMenu;

	private LinearLayout mB1;
	private LinearLayout mB2;
	private LinearLayout mB3;
	private LinearLayout mB4;
	private LinearLayout mB5;
	private LinearLayout mB6;
	private LinearLayout mB7;

	private Button bt1;
	private Button bt2;
	private Button bt3;
	private Button bt4;
	private Button bt5;
	private Button bt6;
	private Button bt7;

	/**
	 * Duration in milliseconds of every item translation, button spin and label fade. The main
	 * button's own rotation uses a literal 500 instead.
	 */
	private int duratime = 500;

	/**
	 * The out and in sets are added in the same loop, in mList order, so index i in each list
	 * refers to the same item.
	 */
	private List<AnimationSet> mOutAnimatinSets = new ArrayList<AnimationSet>();
	private List<AnimationSet> mInAnimatinSets = new ArrayList<AnimationSet>();
	private List<LinearLayout> mList = new ArrayList<LinearLayout>();

	private static final long ANIMATION_TIME = 800l;
	private static final long TIME_INTERVAL = 30l;

	private Context context;

	/**
	 * True while the menu is collapsed. onClick flips it before starting the out or in sets, so
	 * the listeners already see the new direction.
	 */
	private boolean isIn = true;
	/**
	 * Makes onClick build the animation sets lazily on the first click.
	 */
	private boolean isFirstInitAnim = true;
	/**
	 * Set when an expansion starts and cleared when an item's settle step ends. While it is set,
	 * clicks on the main button are ignored.
	 */
	private boolean isEnd = false;
	private boolean isClick = false;

	/**
	 * Pixel offsets of each item's fully extended spot relative to the center, filled by
	 * initAnimation. A negative y is upward on screen.
	 */
	private int[] x = new int[7];
	private int[] y = new int[7];

	private View popMenu1;
	private View popMenu2;
	private View popMenu3;
	private View popMenu4;
	private View popMenu5;
	private View popMenu6;
	private View popMenu7;
	private View popMenu_boss;
	/**
	 * Holds the item view last matched in an animation callback. It is shared by all items, so it
	 * is only meaningful right after the branch that assigns it.
	 */
	private View view;
	/**
	 * One-based number of the item whose settle step just ended, used as index - 1 into x and y.
	 */
	int index;
	/**
	 * Selects which activity handler receives item clicks. Values 1 to 4 each name one activity,
	 * and any other value sends nothing.
	 */
	int index_jump;

	/**
	 * The eight views are inflated with no parent. The caller must place them, for example on the
	 * map, using the getView accessors.
	 */
	public PopMenu(Context context,int index_jump) {
		this.context = context;
		this.index_jump=index_jump;

		popMenu_boss = LayoutInflater.from(context).inflate(
				R.layout.popmenu_boss, null);

		popMenu1 = LayoutInflater.from(context).inflate(
				R.layout.popmenu_layout, null);

		popMenu2 = LayoutInflater.from(context).inflate(
				R.layout.popmenu_layout2, null);
		popMenu3 = LayoutInflater.from(context).inflate(
				R.layout.popmenu_layout3, null);
		popMenu4 = LayoutInflater.from(context).inflate(
				R.layout.popmenu_layout4, null);
		popMenu5 = LayoutInflater.from(context).inflate(
				R.layout.popmenu_layout5, null);
		popMenu6 = LayoutInflater.from(context).inflate(
				R.layout.popmenu_layout6, null);
		popMenu7 = LayoutInflater.from(context).inflate(
				R.layout.popmenu_layout7, null);

		// initViews looks up children of all eight views, so every view must be inflated first.
		initViews();
	}

	public View getView() {
		return popMenu_boss;
	}

	public View getView1() {
		return popMenu1;
	}

	public View getView2() {
		return popMenu2;
	}

	public View getView3() {
		return popMenu3;
	}

	public View getView4() {
		return popMenu4;
	}

	public View getView5() {
		return popMenu5;
	}

	public View getView6() {
		return popMenu6;
	}

	public View getView7() {
		return popMenu7;
	}

	/**
	 * Finds the main button, the center layout and each item's layout and button, hides the items,
	 * and routes every click to onClick. The order of the mList.add calls fixes each item's index,
	 * which drives its angle and offsets.
	 */
	private void initViews() {

		mMain = (Button) popMenu_boss.findViewById(R.id.main);
		mB1 = (LinearLayout) popMenu1.findViewById(R.id.b1);
		mB2 = (LinearLayout) popMenu2.findViewById(R.id.b2);
		mB3 = (LinearLayout) popMenu3.findViewById(R.id.b3);
		mB4 = (LinearLayout) popMenu4.findViewById(R.id.b4);
		mB5 = (LinearLayout) popMenu5.findViewById(R.id.b5);
		mB6 = (LinearLayout) popMenu6.findViewById(R.id.b6);
		mB7 = (LinearLayout) popMenu7.findViewById(R.id.b7);

		boss = (LinearLayout) popMenu_boss.findViewById(R.id.boss);

		bt1 = (Button) popMenu1.findViewById(R.id.bt1);
		bt2 = (Button) popMenu2.findViewById(R.id.bt2);
		bt3 = (Button) popMenu3.findViewById(R.id.bt3);
		bt4 = (Button) popMenu4.findViewById(R.id.bt4);
		bt5 = (Button) popMenu5.findViewById(R.id.bt5);
		bt6 = (Button) popMenu6.findViewById(R.id.bt6);
		bt7 = (Button) popMenu7.findViewById(R.id.bt7);

		// Items start hidden; startOutAnimation makes them visible when the menu opens.
		mB1.setVisibility(View.INVISIBLE);
		mB2.setVisibility(View.INVISIBLE);
		mB3.setVisibility(View.INVISIBLE);
		mB4.setVisibility(View.INVISIBLE);
		mB5.setVisibility(View.INVISIBLE);
		mB6.setVisibility(View.INVISIBLE);
		mB7.setVisibility(View.INVISIBLE);

		mList.add(mB1);
		mList.add(mB2);
		mList.add(mB3);
		mList.add(mB4);
		mList.add(mB5);
		mList.add(mB6);
		mList.add(mB7);

		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
		bt4.setOnClickListener(this);
		bt5.setOnClickListener(this);
		bt6.setOnClickListener(this);
		bt7.setOnClickListener(this);

		mMain.setOnClickListener(this);
	}

	/**
	 * Simulates a click on the main button, so the menu opens or closes depending on isIn, or does
	 * nothing while isEnd is set. The map view is stored after the click. This works because it is
	 * only read in an animation callback that runs later on the UI thread.
	 */
	public void peformAnimation(MyMapView mMapView,
			View mPopMenu) {
		mMain.performClick();
		this.mMapView = mMapView;
		this.mPopMenu = mPopMenu;
	}

	/**
	 * For each item, builds a chain of three steps. The out set moves the item from the center to
	 * (x, y); when it ends, a settle set moves it back to two thirds of that offset; the in set
	 * later returns it from the settled spot to the center. The listeners spin the item's button
	 * and show or hide its label.
	 */
	private void initAnimation() {
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			final LinearLayout layout = mList.get(i);
			// spread the items evenly on a circle around the main button
			double angle = (i * 360) / size;

			// i * 360 / size is integer math, so for i = 1 of 7 the angle is 51 degrees. That
			// gives x = (int)(130 * cos 51°) = 81 and y = -(int)(130 * sin 51°) = -101.
			x[i] = (int) (RADIUS * Math.cos(Math.toRadians(angle)));
			// y is negated because screen y grows downward, which puts positive angles above the
			// center.
			y[i] = -(int) (RADIUS * Math.sin(Math.toRadians(angle)));

			final TranslateAnimation outTranAni = new TranslateAnimation(0,
					x[i], 0, y[i]);
			// Fill-after on both the translation and its set keeps the item drawn at (x, y) when
			// the move ends, instead of snapping back to the center.
			outTranAni.setFillAfter(true);
			outTranAni.setDuration(duratime);
			final AnimationSet outSet = new AnimationSet(true);
			outSet.setFillAfter(true);
			outSet.setFillEnabled(true);
			outSet.addAnimation(outTranAni);
			mOutAnimatinSets.add(outSet);

			// The settle move starts where the out move left the item and ends at two thirds of
			// its offset. For the first item that is 130 to 86 on x, since 2 * 130 / 3 is 86 in
			// integer math.
			final AnimationSet outAfterSet = new AnimationSet(true);
			final TranslateAnimation outAfterTranAni = new TranslateAnimation(
					x[i], 2 * x[i] / 3, y[i], 2 * y[i] / 3);
			outAfterTranAni.setFillAfter(true);
			outAfterTranAni.setDuration(duratime);

			outAfterSet.addAnimation(outAfterTranAni);
			// When the out move starts, the matching button spins. onClick has already set isIn to
			// false, so the spin is +720 degrees.
			outSet.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					if (layout != null) {
						Button button = null;
						// Items are matched by comparing view ids with mB1 to mB7, so each item
						// layout needs a distinct id for the right button to be found.
						if (layout.getId() == mB1.getId()) {
							button = (Button) layout.findViewById(R.id.bt1);
						}
						else if (layout.getId() == mB2.getId()) {
							button = (Button) layout.findViewById(R.id.bt2);
						}
						else if (layout.getId() == mB3.getId()) {
							button = (Button) layout.findViewById(R.id.bt3);
						}
						else if (layout.getId() == mB4.getId()) {
							button = (Button) layout.findViewById(R.id.bt4);
						}
						else if (layout.getId() == mB5.getId()) {
							button = (Button) layout.findViewById(R.id.bt5);
						}
						else if (layout.getId() == mB6.getId()) {
							button = (Button) layout.findViewById(R.id.bt6);
						}
						else if (layout.getId() == mB7.getId()) {
							button = (Button) layout.findViewById(R.id.bt7);
						}

						float degree = isIn ? -720 : 720;
						final RotateAnimation rotateanim = new RotateAnimation(
								0, degree, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						rotateanim.setFillAfter(true);
						rotateanim.setDuration(duratime);
						if (button != null) {
							button.startAnimation(rotateanim);
						}
					}
				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {

					// Chains the settle step as soon as the out move ends.
					layout.startAnimation(outAfterSet);
				}
			});
			outAfterSet.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					if (layout != null) {
						// Drops the filled transform before the view is re-anchored on the map, so
						// the translation is not drawn on top of the new position.
						layout.clearAnimation();
						TextView tV = null;
						if (layout.getId() == mB1.getId()) {
							tV = (TextView) layout.findViewById(R.id.tv1);
							view = popMenu1;
							index = 1;
						}
						else if (layout.getId() == mB2.getId()) {
							tV = (TextView) layout.findViewById(R.id.tv2);
							view = popMenu2;
							index = 2;
						}
						else if (layout.getId() == mB3.getId()) {
							tV = (TextView) layout.findViewById(R.id.tv3);
							view = popMenu3;
							index = 3;
						}
						else if (layout.getId() == mB4.getId()) {
							tV = (TextView) layout.findViewById(R.id.tv4);
							view = popMenu4;
							index = 4;
						}
						else if (layout.getId() == mB5.getId()) {
							tV = (TextView) layout.findViewById(R.id.tv5);
							view = popMenu5;
							index = 5;
						}
						else if (layout.getId() == mB6.getId()) {
							tV = (TextView) layout.findViewById(R.id.tv6);
							view = popMenu6;
							index = 6;
						}
						else if (layout.getId() == mB7.getId()) {
							tV = (TextView) layout.findViewById(R.id.tv7);
							view = popMenu7;
							index = 7;
						}
						// Reveals the item's label with a fade-in lasting duratime.
						tV.setVisibility(View.VISIBLE);

						AlphaAnimation alphaAnimation = new AlphaAnimation(0f,
								1f);
						alphaAnimation.setDuration(duratime);
						tV.startAnimation(alphaAnimation);
						// Clearing isEnd here lets the main button collapse the menu as soon as
						// any item has settled.
						isEnd = false;
						
						// After the settle step the animation is cleared. The item's map view and
						// the main view are then anchored to geo points taken from the map's
						// getX_2/getY_2 plus two thirds of this item's (x, y), where the settle step
						// left it, so they stay in place when the map pans.
						mMapView.updateViewLayout(view, new MapView.LayoutParams(
								MapView.LayoutParams.WRAP_CONTENT,
								MapView.LayoutParams.WRAP_CONTENT,
								mMapView.transToGeoPoint(
										mMapView.getX_2()+2 * x[index - 1] / 3,
										mMapView.getY_2() + 2 * y[index - 1] / 3),
								17));
						
						// The center view is re-anchored at the point the item offsets are
						// measured from.
						mMapView.updateViewLayout(popMenu_boss, new MapView.LayoutParams(
								MapView.LayoutParams.WRAP_CONTENT,
								MapView.LayoutParams.WRAP_CONTENT,
								mMapView.transToGeoPoint(
										mMapView.getX_2(), mMapView.getY_2()),
								17));
						
						// The same center point is stored on the map view as its boss point.
						mMapView.setBossPoint(mMapView.transToGeoPoint(
								mMapView.getX_2(), mMapView.getY_2()));
					}
				}
			});

			// Moves the item from the settled spot back to the center. The view now sits at two
			// thirds of (x, y), so translating by minus that offset ends at the center; for the
			// first item that is -86 on x.
			TranslateAnimation inTranAni = new TranslateAnimation(0,
					-2 * x[i] / 3, 0, -2 * y[i] / 3);
			inTranAni.setFillAfter(true);
			inTranAni.setDuration(duratime);
			AnimationSet inSet = new AnimationSet(true);
			inSet.setFillAfter(true);
			inSet.setFillEnabled(true);
			inSet.addAnimation(inTranAni);
			mInAnimatinSets.add(inSet);
			// When the collapse starts, the button spins -720 degrees because onClick has already
			// set isIn to true. The label is hidden at once.
			inSet.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					if (layout != null) {
						Button button = null;
						TextView tView=null;
						if (layout.getId() == mB1.getId()) {
							button = (Button) layout.findViewById(R.id.bt1);
							tView=(TextView) layout.findViewById(R.id.tv1);
							view=popMenu1;
						}
						else if (layout.getId() == mB2.getId()) {
							button = (Button) layout.findViewById(R.id.bt2);
							tView=(TextView) layout.findViewById(R.id.tv2);
							view=popMenu2;
						}
						else if (layout.getId() == mB3.getId()) {
							button = (Button) layout.findViewById(R.id.bt3);
							tView=(TextView) layout.findViewById(R.id.tv3);
							view=popMenu3;
						}
						else if (layout.getId() == mB4.getId()) {
							button = (Button) layout.findViewById(R.id.bt4);
							tView=(TextView) layout.findViewById(R.id.tv4);
							view=popMenu4;
						}
						else if (layout.getId() == mB5.getId()) {
							button = (Button) layout.findViewById(R.id.bt5);
							tView=(TextView) layout.findViewById(R.id.tv5);
							view=popMenu5;
						}
						else if (layout.getId() == mB6.getId()) {
							button = (Button) layout.findViewById(R.id.bt6);
							tView=(TextView) layout.findViewById(R.id.tv6);
							view=popMenu6;
						}
						else if (layout.getId() == mB7.getId()) {
							button = (Button) layout.findViewById(R.id.bt7);
							tView=(TextView) layout.findViewById(R.id.tv7);
							view=popMenu7;
						}
						
						
						float degree = isIn ? -720 : 720;
						RotateAnimation rotateanim = new RotateAnimation(0,
								degree, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						rotateanim.setFillAfter(true);
						rotateanim.setDuration(duratime);

						if (button != null) {
							button.startAnimation(rotateanim);
						}
						tView.setVisibility(View.INVISIBLE);
					}
				}

				public void onAnimationRepeat(Animation animation) {
				}

				// After the collapse, the item and the center layout are hidden and the fill is
				// cleared, so the next expansion starts from an untransformed view.
				public void onAnimationEnd(Animation animation) {
					layout.setVisibility(View.INVISIBLE);
					boss.setVisibility(View.INVISIBLE);
					layout.clearAnimation();
				}
			});
		}
	}

	/**
	 * Builds the animations on the first click of any button. Then it either toggles the menu from
	 * the main button or dispatches the chosen item.
	 */
	public void onClick(View v) {
		if (isFirstInitAnim) {
			initAnimation();
			isFirstInitAnim = false;
		}

		if (v.getId() == mMain.getId()) {
			// Ignores the main button while an expansion is still settling or while the button's
			// own rotation is still attached.
			if (!isEnd && v.getAnimation() == null) {
				// The main button turns a full circle: forward when opening, backward when
				// closing.
				float degree = isIn ? 360 : -360;
				RotateAnimation rotateAnimation = new RotateAnimation(0,
						degree, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(500);
				v.startAnimation(rotateAnimation);

				if (isIn) {
					isIn = false;
					isEnd = true;
					startOutAnimation();
				} else {
					isIn = true;
					startInAnimation();
				}
			}
		} 
		else if (v.getId() == bt1.getId()) {
			// Each item click sends a new Message whose obj is that item's label. The handler is a
			// static field on the activity class chosen by index_jump.
			Message msg=new Message();
			msg.obj=new String("停车场");
			switch (this.index_jump) {
				case 1:
					NearbyMapActivity.handler.sendMessage(msg);
					break;
				case 2:
					BusinessMapAddressActivity.handler.sendMessage(msg);
					break;
				case 3:
					BusinessMapRouteActivity.handler.sendMessage(msg);
					break;
				case 4:
					GuideMapActivity.handler.sendMessage(msg);
					break;
				default:
					break;
			}
			
			// Any item choice also collapses the menu. isIn is set first so the in listeners spin
			// the buttons the right way.
			isIn = true;
			startInAnimation();
		} 
		else if (v.getId() == bt2.getId()) {
			Message msg=new Message();
			msg.obj=new String("地铁");
			switch (this.index_jump) {
				case 1:
					NearbyMapActivity.handler.sendMessage(msg);
					break;
				case 2:
					BusinessMapAddressActivity.handler.sendMessage(msg);
					break;
				case 3:
					BusinessMapRouteActivity.handler.sendMessage(msg);
					break;
				case 4:
					GuideMapActivity.handler.sendMessage(msg);
					break;
				default:
					break;
			}
			isIn = true;
			startInAnimation();
		} 
		else if (v.getId() == bt3.getId()) {
			Message msg=new Message();
			msg.obj=new String("公交车站");
			switch (this.index_jump) {
				case 1:
					NearbyMapActivity.handler.sendMessage(msg);
					break;
				case 2:
					BusinessMapAddressActivity.handler.sendMessage(msg);
					break;
				case 3:
					BusinessMapRouteActivity.handler.sendMessage(msg);
					break;
				case 4:
					GuideMapActivity.handler.sendMessage(msg);
					break;
				default:
					break;
			}
			isIn = true;
			startInAnimation();
		} 
		else if (v.getId() == bt4.getId()) {
			Message msg=new Message();
			msg.obj=new String("厕所");
			switch (this.index_jump) {
				case 1:
					NearbyMapActivity.handler.sendMessage(msg);
					break;
				case 2:
					BusinessMapAddressActivity.handler.sendMessage(msg);
					break;
				case 3:
					BusinessMapRouteActivity.handler.sendMessage(msg);
					break;
				case 4:
					GuideMapActivity.handler.sendMessage(msg);
					break;
				default:
					break;
			}
			isIn = true;
			startInAnimation();
		} 
		else if (v.getId() == bt5.getId()) {
			Message msg=new Message();
			msg.obj=new String("酒店");
			switch (this.index_jump) {
				case 1:
					NearbyMapActivity.handler.sendMessage(msg);
					break;
				case 2:
					BusinessMapAddressActivity.handler.sendMessage(msg);
					break;
				case 3:
					BusinessMapRouteActivity.handler.sendMessage(msg);
					break;
				case 4:
					GuideMapActivity.handler.sendMessage(msg);
					break;
				default:
					break;
			}
			isIn = true;
			startInAnimation();
		} 
		else if (v.getId() == bt6.getId()) {
			Message msg=new Message();
			msg.obj=new String("银行");
			switch (this.index_jump) {
				case 1:
					NearbyMapActivity.handler.sendMessage(msg);
					break;
				case 2:
					BusinessMapAddressActivity.handler.sendMessage(msg);
					break;
				case 3:
					BusinessMapRouteActivity.handler.sendMessage(msg);
					break;
				case 4:
					GuideMapActivity.handler.sendMessage(msg);
					break;
				default:
					break;
			}
			isIn = true;
			startInAnimation();
		} 
		else if (v.getId() == bt7.getId()) {
			Message msg=new Message();
			msg.obj=new String("加油站");
			switch (this.index_jump) {
				case 1:
					NearbyMapActivity.handler.sendMessage(msg);
					break;
				case 2:
					BusinessMapAddressActivity.handler.sendMessage(msg);
					break;
				case 3:
					BusinessMapRouteActivity.handler.sendMessage(msg);
					break;
				case 4:
					GuideMapActivity.handler.sendMessage(msg);
					break;
				default:
					break;
			}
			isIn = true;
			startInAnimation();
		} 
		
	}

	/**
	 * Starts each item's in set by shared index. It relies on initAnimation having filled the
	 * lists, and onClick ensures this before any call.
	 */
	private void startInAnimation() {
		for (int i = 0; i < mList. size(); i++) {
			LinearLayout layout = mList.get(i);
			layout.startAnimation(mInAnimatinSets.get(i));
		}
	}

	/**
	 * Makes each hidden item and the center layout visible before starting the out set, so the
	 * move can be seen.
	 */
	private void startOutAnimation() {
		for (int i = 0; i < mList.size(); i++) {
			LinearLayout layout = mList.get(i);
			if (layout.getVisibility() == View.INVISIBLE) {
				layout.setVisibility(View.VISIBLE);
			}
			boss.setVisibility(View.VISIBLE);
			layout.startAnimation(mOutAnimatinSets.get(i));
		}
	}

	/**
	 * Exposes the one-time build flag; setting it to true makes the next click call initAnimation
	 * again.
	 */
	public boolean isFirstInitAnim() {
		return isFirstInitAnim;
	}

	public void setFirstInitAnim(boolean isFirstInitAnim) {
		this.isFirstInitAnim = isFirstInitAnim;
	}

	/**
	 * Lets callers read or force the direction the next main-button click will take.
	 */
	public boolean isIn() {
		return isIn;
	}

	public void setIn(boolean isIn) {
		this.isIn = isIn;
	}

	/**
	 * Tells whether an expansion is still waiting for its first item to settle, which is when
	 * main-button clicks are ignored.
	 */
	public boolean isEnd() {
		return isEnd;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

}
