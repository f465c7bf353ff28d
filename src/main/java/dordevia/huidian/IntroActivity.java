/*
 * Runs a five-page introduction: a ViewPager shows the inflated intro layouts, and a row of five
 * dots marks the current page. Tapping a dot moves the pager to that page, and a page change moves
 * the highlight, with currIndex holding the highlighted page. The enter button on the last page
 * leads to the desktop.
 */
package dordevia.huidian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.adapter.PagerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends Activity {
    private ViewPager mPager;// 页卡内容
    private List<View> listViews; // Tab页面列表
    private int currIndex = 0;// 当前页卡编号

    
    ImageView btnEnter;
	/**
	 * dots, dotIds and intro_lays are indexed together, so all three must keep the same length.
	 */
	private ImageView[] dots = new ImageView[5];//导航小圆点集合
	Integer[] dotIds = { R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5 };
	Integer[] intro_lays = { R.layout.intro_lay1, R.layout.intro_lay2 ,
								R.layout.intro_lay3, R.layout.intro_lay4, R.layout.intro_lay5};
	


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_layout);
		
		
		// initBtnEnter must come after InitViewPager, since it reads the last page from listViews.
		initDotView();
		InitViewPager();
		
		initBtnEnter();

	}


	private void initBtnEnter(){
		// The button is looked up inside the last inflated page view rather than the activity's
		// layout.
		btnEnter = (ImageView) listViews.get(listViews.size()-1).findViewById(R.id.btn_enter);
		btnEnter.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LoginMain();
			}
			
		});
	}
	
    /**
	 * 初始化 小圆点
	 */
	private void initDotView() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout1);
		// Keeps the dot row drawn above the pager.
		rl.bringToFront(); // 放到最前面
		for (int i = 0, len = dots.length; i < len; i++) {
			dots[i] = (ImageView) findViewById(dotIds[i]);
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.dot_cur);
			} else {
				dots[i].setBackgroundResource(R.drawable.dot_nor);
			}
			// 点击事件
			dots[i].setOnClickListener(new MyOnClickListener(i));

		}
	}
    /** 
     * 初始化页卡
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
         
        // 页卡内容
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        for (int i = 0, len = intro_lays.length; i < len; i++) {
			// Inflated with no parent; the adapter attaches each page when it is shown.
			listViews.add( mInflater.inflate(intro_lays[i], null));
		}
        
        // 数据适配器
        mPager.setAdapter(new PagerViewAdapter(listViews));
        mPager.setCurrentItem(0);// 设置当前页
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页卡改变监听
    }
    
    /**
	 * 设置点击监听，点击小圆点切换到制定页卡
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Reselecting the current page changes nothing. Moving from page 1 to 3 sets dot 1 to
			// normal and dot 3 to current.
			if (currIndex == position) {
				return;
			}
			for (int i = 0, len = dots.length; i < len; i++) {
				if (currIndex == i) {
					dots[i].setBackgroundResource(R.drawable.dot_nor);
				}
				if (position == i) {
					dots[position].setBackgroundResource(R.drawable.dot_cur);
				}
			}
			currIndex = position;
		}

	}

	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Always goes to the desktop, with no first-launch check.
	 */
	public void LoginMain()
	{

		Intent intent = new Intent(this, DesktopActivity.class);
		
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		finish();
	}
	
}
