/*
 * Inflates a pager and a row of dots into this frame. loader builds one ImageView per URL through
 * the shared image loader, adds one dot for each, and serves the pages through a PagerAdapter.
 * setShowCurrentItem and setViewPagerListener must be called before loader, because loader reads
 * their values at that point. A page change listener repaints the dots so that the selected one
 * uses the pop drawable.
 */
package vdcs.app.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import vdcs.app.R;

/**
 * Full-screen image pager with dots (layout ui_image_viewpage_slider): one page per URL, starting
 * at the chosen item; tapping a page calls the listener.
 */
public class UIImageViewPage extends FrameLayout {

	private ViewPager viewPager;

	private LinearLayout dots;

	private final List<ImageView> pages = new ArrayList<ImageView>();

	/**
	 * Index of the page to open at; loader reads it once.
	 */
	private int current = 0;

	private OnClickListener pageListener;

	public UIImageViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ui_image_viewpage_slider, this, true);
		viewPager = (ViewPager) findViewById(R.id.ui_image_viewpage_slider_vp);
		dots = (LinearLayout) findViewById(R.id.ui_image_viewpage_slider_dots);
	}

	public void setShowCurrentItem(int item) {
		current = item;
	}

	public void setViewPagerListener(OnClickListener listener) {
		pageListener = listener;
	}

	public int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	public void loader(String[] urls) {
		// Clears earlier pages and dots, so a second loader call starts over.
		pages.clear();
		dots.removeAllViews();
		for (String url : urls) {
			ImageView page = new ImageView(getContext());
			page.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Every page gets the same listener, so the listener can use getCurrentItem() to tell
			// which page was tapped.
			page.setOnClickListener(pageListener);
			ImageLoader.getInstance().displayImage(url, page);
			pages.add(page);
			dots.addView(new ImageView(getContext()));
		}
		viewPager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return pages.size();
			}

			public boolean isViewFromObject(View view, Object obj) {
				// Each page view is its own key, because instantiateItem returns the view it adds.
				return view == obj;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			public void destroyItem(ViewGroup container, int position, Object obj) {
				// Removing the view is enough, since the pages list keeps it for when the pager
				// asks for that position again.
				container.removeView((View) obj);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				markDot(position);
			}
		});
		viewPager.setCurrentItem(current);
		// markDot is called directly because setting the starting item may not fire
		// onPageSelected.
		markDot(current);
	}

	private void markDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Exactly one dot, the one at position, gets the pop drawable; all the others get the
			// plain one.
			dots.getChildAt(i).setBackgroundResource(i == position ? R.drawable.ui_slider_dot_pop : R.drawable.ui_slider_dot);
		}
	}
}
