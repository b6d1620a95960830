/*
 * A RelativeLayout holding, in child order, the brand panel, the series list and the type list;
 * the topmost visible list can be dragged right and slid away to go back one level.
 * onInterceptTouchEvent takes over a gesture once it moves more than 10 px right. onTouchEvent
 * then moves the chosen list with the finger. On release it either slides the list out and hides
 * it, or snaps it back, through startanim.
 */
package ucar.app.page.my.car;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;

@SuppressLint("ClickableViewAccessibility")
/**
 * 侧滑listview自定义Viewgroup类
 */
public class CarViewGroup extends RelativeLayout {

	private float DownX;
	private float CurrentX;
	private RelativeLayout mBrandLayout;
	private ListView mSeriesList;
	private ListView mTypeList;
	private ListView mView;
	private float temmoveX;
	private static final int ANIMATOR_DURATION = 600;
	AccelerateInterpolator interpolator = new AccelerateInterpolator();

	public CarViewGroup(Context context) {
		this(context, null);
	}

	public CarViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// view泛型里获得子view，引用其他方法时使用
	@Override
	protected void onFinishInflate() {
		// 找到相应组件
		super.onFinishInflate();
		// Children are fetched by index, so the layout must declare them in this order and with
		// these types.
		mBrandLayout = (RelativeLayout) getChildAt(0);
		mSeriesList = (ListView) getChildAt(1);
		mTypeList = (ListView) getChildAt(2);
	}

	/**
	 * 拦截事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mBrandLayout.requestDisallowInterceptTouchEvent(true);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			DownX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a rightward drag is taken over; leftward movement stays with the children.
			if (ev.getX() - DownX > 10) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			return false;
		default:
		}
		return false;
	}

	/**
	 * 根据移动距离，实现移动效果
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The type list is on top when both lists are visible, so it is the one dragged; if
		// neither list is visible, the previous choice kept in mView is used.
		if (mSeriesList.getVisibility() == View.VISIBLE && mTypeList.getVisibility() == View.VISIBLE) {
			mView = mTypeList;
		} else if (mSeriesList.getVisibility() == View.VISIBLE) {
			mView = mSeriesList;
		}
		if (mView != null) {
			mView.setId(1);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			DownX = event.getX();
			temmoveX = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			float moveX = event.getX() - DownX;
			temmoveX = moveX;
			if (mView != null) {
				// Leftward movement is clamped to 0, so the panel never moves left of its resting
				// place.
				mView.setTranslationX(moveX > 0 ? moveX : 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mView != null) {
				float width = mView.getWidth();
				// Releasing past 45% of the width completes the slide-out, otherwise the panel
				// returns. Duration scales with distance: for width 400 the threshold is 180, so a
				// 300 px drag slides out in (400 - 300) * 600 / 180 = 333 ms and a 90 px drag
				// returns in 90 * 600 / 180 = 300 ms.
				float threshold = (float) (width * 0.45);
				temmoveX = temmoveX < 0 ? 0 : temmoveX;
				if (temmoveX > threshold) {
					startanim(mView, width, (int) ((width - temmoveX) * ANIMATOR_DURATION / threshold), true);
				} else {
					startanim(mView, 0, (int) (temmoveX * ANIMATOR_DURATION / threshold), false);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 实现滑动动画
	 */
	private void startanim(final View view, float dis, int duration, final boolean istoend) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "TranslationX", dis);
		animator.setDuration(duration);
		animator.setInterpolator(interpolator);
		animator.start();
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// After sliding out, translation is reset to 0 while the view is hidden, so it
				// appears in place the next time it is made visible.
				if (istoend) {
					view.setTranslationX(0);
					view.setVisibility(View.GONE);
				}
				super.onAnimationEnd(animation);
			}
		});
	}
}
