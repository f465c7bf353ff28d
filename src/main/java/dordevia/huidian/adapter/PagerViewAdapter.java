/*
 * PagerAdapter over a fixed list of views. Each page's key object is the view itself, so
 * isViewFromObject is an identity check.
 */
package dordevia.huidian.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的适配器：每个view一页
 */
public class PagerViewAdapter extends PagerAdapter {
	private List<View> mListViews;

	public PagerViewAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page view is added at child index 0. The same view is returned as its key.
		container.addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mListViews.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
