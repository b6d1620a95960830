/*
 * Shows a horizontal, looping image carousel with a row of page dots, and can auto-advance it on a
 * timer. loader stores the URLs, and GetListTask then calls initUI on the main thread to build the
 * pages. The pages are one ImageView per URL, plus a copy of the last image in front and a copy of
 * the first image at the end. A scheduled executor bumps currentItem and posts to the handler,
 * which moves the ViewPager. The page-change listener pauses the timer during drags and jumps
 * silently from either copy page to the real page it mirrors.
 */
package vdcs.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import vdcs.app.R;

public class UISlider extends FrameLayout {

	/**
	 * Seconds between automatic slides; used as the period in startPlay.
	 */
	private static int TIME_INTERVAL = 5;

	private static int IMAGE_COUNT = 5;

	/**
	 * Static, so it is shared by every slider; loader, startPlay and stopPlay all read it.
	 */
	public static boolean isAutoPlay = true;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String[] imageUrls;
	private String[] adUrl = null;

	private Context context;


	private ViewPager viewPager;

	LinearLayout dotLayout;

	/**
	 * Both lists have the same length and are indexed by pager position, including the two copy
	 * pages.
	 */
	private List<ImageView> imageViewsList;
	private List<View> dotViewsList;

	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Pager index that the next automatic slide advances from; both the timer task and
	 * onPageSelected write it.
	 */
	private int currentItem = 0;

	/**
	 * Bound to the looper of the thread that constructs the view, normally the main thread, so
	 * setCurrentItem runs there even though the timer fires on the executor thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			viewPager.setCurrentItem(currentItem);
		}
	};

	public UISlider(Context context) {
		this(context,null);
	}

	public UISlider(Context context, AttributeSet attrs)
	{
		this(context,attrs,0);
	}

	/**
	 * Each constructor re-initializes the process-wide ImageLoader.
	 */
	public UISlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initImageLoader(context);
	}


	/**
	 * A null url selects the built-in list; pages are built asynchronously, so the timer may start
	 * before the pages exist.
	 */
	public void loader(String[] url)
	{
		initData(url);
		if(isAutoPlay) {
			startPlay();
		}
	}

	/**
	 * adUrl is set before GetListTask's onPostExecute runs on this same thread, so initUI and
	 * addViewItem see it.
	 */
	public void loader(String[] url,String[] adUrl) {
		initData(url);
		this.adUrl = adUrl;
		if(isAutoPlay) {
			startPlay();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// On a move, stops the parent (for example a scrolling container) from taking the
				// gesture, so horizontal swipes reach the pager.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void startPlay(){
		if(isAutoPlay) {
			// Each call creates a new executor, so the old one is stopped first.
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdownNow();
			}
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// First slide after 2 seconds, then every TIME_INTERVAL seconds.
			scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 2, TIME_INTERVAL, TimeUnit.SECONDS);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The timer ends with the view.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Called when a drag starts; it acts only while the static flag is on.
	 */
	private void stopPlay(){
		if(isAutoPlay) {
			scheduledExecutorService.shutdownNow();
		}
	}

	private void initData(String[] url) {
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();
		if(url == null){
			// Used when the caller passes no URLs.
			imageUrls = new String[] {
					"http://ww2.sinaimg.cn/bmiddle/8debe637gw1esg9ggy5fej20fo0bb40m.jpg",
					"http://ww3.sinaimg.cn/bmiddle/8debe637gw1esg9gh5wloj20g40bldhc.jpg",
					"http://ww3.sinaimg.cn/bmiddle/8debe637gw1esg9gi0eluj20dx0a476b.jpg",
					"http://ww2.sinaimg.cn/bmiddle/8debe637gw1esg9giolpgj20gb0c20us.jpg"};
		}else{
			imageUrls = url;
		}
		// Checks that the array is non-empty, then builds the UI in onPostExecute on the main
		// thread.
		new GetListTask().execute("");
	}

	private void initUI(Context context) {
		if(imageUrls == null || imageUrls.length == 0)
			return;

		// When ads are enabled and URLs are given, the host context must implement
		// SliderLoaderAdurl, or this cast throws.
		if(isLoadAD && adUrl != null) {
			sliderLoaderAdurl = (SliderLoaderAdurl)context;
		}

		removeAllViews(); // a second loader replaces the first one's pager
		LayoutInflater.from(context).inflate(R.layout.ui_slider, this, true);

		dotLayout = (LinearLayout) findViewById(R.id.ui_slider_dots);
		dotLayout.removeAllViews();

		// For 3 URLs the pages are images [2,0,1,2,0], 5 in all: page 0 mirrors the last image and
		// page 4 mirrors the first.
		addViewItem(imageUrls.length -1,true);

		for (int i = 0; i < imageUrls.length; i++) {
			addViewItem(i);
		}

		addViewItem(0,true);

		viewPager = (ViewPager) findViewById(R.id.ui_slider_vp);
		viewPager.setFocusable(true);

		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

		// Page 1 is the first real image.
		viewPager.setCurrentItem(1);
	}


	private void addViewItem(final int index) {
		addViewItem(index,false);
	}

	private void addViewItem(final int index,boolean initial) {
		final ImageView view = new ImageView(context);
		// The tag keeps the URL that instantiateItem later passes to the loader.
		view.setTag(imageUrls[index]);
		view.setBackgroundResource(R.drawable.ua_slider_default);
		view.setScaleType(ImageView.ScaleType.FIT_XY);

		// Only indices with a non-empty adUrl entry get a click handler; a copy page uses the same
		// index as the image it mirrors, so it opens the same ad.
		if(isLoadAD && adUrl != null && adUrl.length > index && adUrl[index] != null && !adUrl[index].equals("")) {
			if(sliderLoaderAdurl != null) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						sliderLoaderAdurl.LoaderAdurl(adUrl[index]);
					}
				});
			}
		}

		imageViewsList.add(view);

		ImageView dotView = new ImageView(context);
		dotView.setVisibility(GONE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 4;
		lp.rightMargin = 4;
		// The copy pages' dots stay hidden, so the visible dots match the real images.
		if(initial == true) {
			dotView.setVisibility(GONE);
		}else{
			dotView.setVisibility(VISIBLE);
		}
		dotLayout.addView(dotView, lp);
		dotViewsList.add(dotView);
	}


	/**
	 * Configures the shared singleton; LIFO order loads the most recently requested images first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}



	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// With 5 pages, 3 becomes 4; at rest on copy page 4 the listener jumps to page 1,
				// and onPageSelected resets currentItem to 1.
				currentItem = (currentItem + 1) % imageViewsList.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Shadows the static flag; startPlay and stopPlay, called from here, still read
		 * UISlider.isAutoPlay.
		 */
		boolean isAutoPlay = false;

		/**
		 * Records that a drag paused the timer, so it restarts exactly once when the pager
		 * settles.
		 */
		boolean isstart = false;
		@Override
		public void onPageScrollStateChanged(int state) {
			// A drag stops the timer, and it restarts once the pager comes to rest.
			switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					isAutoPlay = false;
					stopPlay();
					isstart=true;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					isAutoPlay = true;
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					if(isstart){
						startPlay();
						isstart=false;
					}
					// Only after scrolling stops, a copy page is swapped without animation for the
					// real page it mirrors: last to 1, first to count - 2.
					if (viewPager.getCurrentItem() == viewPager.getAdapter()
							.getCount() - 1) {
						viewPager.setCurrentItem(1,false);

					} else if (viewPager.getCurrentItem() == 0) {
						viewPager.setCurrentItem(
								viewPager.getAdapter().getCount() - 2,false);
					}
					break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Lets the timer continue from the page the user landed on.
			currentItem = pos;
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == pos) {
					dotViewsList.get(pos).setBackgroundResource(
							R.drawable.ui_slider_dot_pop);
				} else {
					dotViewsList.get(i).setBackgroundResource(
							R.drawable.ui_slider_dot);
				}
			}
		}
	}
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Views remain in imageViewsList and are only detached, so instantiateItem can re-add the
		 * same object.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViewsList.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The image is requested each time the page is instantiated; it is cached on disk, not
			// in memory, and decoded as RGB_565 (2 bytes per pixel).
			ImageView imageView = imageViewsList.get(position);

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisc(true)
					.handler(new Handler())
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();
			imageLoader.displayImage("" + imageView.getTag(), imageView, options);

			((ViewPager) container).addView(imageViewsList.get(position));

			return imageViewsList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page object is its ImageView itself.
			return view == obj;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	public String[] getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(String[] imageUrls) {
		this.imageUrls = imageUrls;
	}

	/**
	 * The String parameter is ignored; the task reads imageUrls directly.
	 */
	class GetListTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			if(imageUrls.length > 0)
				return true;
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				initUI(context);
			}
		}
	}


	public boolean isLoadAD = false;

	SliderLoaderAdurl sliderLoaderAdurl = null;

	public interface SliderLoaderAdurl {
		public void LoaderAdurl(String adUrl);
	}
}
