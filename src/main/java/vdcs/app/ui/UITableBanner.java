/*
 * Makes a Button act as one tab of a group, switching its background, right-hand icon and text
 * color between normal and pressed sets read from styled attributes. Every tab in a group shares
 * one list passed to setTableBanner. Selecting a tab resets every member to normal and then
 * presses this one. setTableBannerView adds a click that also shows a given view in a screen-sized
 * dimmed PopupWindow below the button. Dismissing that popup returns the button to normal.
 */
package vdcs.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

import vdcs.app.R;

public class UITableBanner extends Button implements
		PopupWindow.OnDismissListener {

	Context mContext;
	/**
	 * Captured at construction and re-applied after each background change, since a background
	 * drawable's own padding can replace the view's padding.
	 */
	int paddingLeft, paddingTop, paddingRight, paddingButtom;
	int normal_bg, press_bg, normal_icon, press_icon, normal_txt_color,
			press_txt_color, icon_size;
	int screenHeight, screenWidth;
	/**
	 * The shared group; it must be set before setAllNormal, setPressStatus or a tab click runs.
	 */
	List<UITableBanner> list_table;
	int  null_icon;
	PopupWindow mPopupWindow;

	public UITableBanner(Context context) {
		this(context,null);
	}
	public UITableBanner( Context context,
			AttributeSet attrs) {
		this(context, attrs,0);
	}
	public UITableBanner( Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		// An absent attribute yields 0, and each state setter skips any value that is 0.
		TypedArray a = mContext.getTheme().obtainStyledAttributes(attrs,
				R.styleable.tablebanner, defStyle, 0);

		normal_bg = a.getResourceId(R.styleable.tablebanner_normal_bg, 0);

		press_bg = a.getResourceId(R.styleable.tablebanner_press_bg, 0);

		normal_icon = a.getResourceId(R.styleable.tablebanner_normal_icon, 0);

		press_icon = a.getResourceId(R.styleable.tablebanner_press_icon, 0);

		normal_txt_color = a.getResourceId(
				R.styleable.tablebanner_normal_txt_color, 0);

		press_txt_color = a.getResourceId(
				R.styleable.tablebanner_press_txt_color, 0);

		// Pixel size used for both the width and the height of the icon.
		icon_size=(int) a.getDimension(R.styleable.tablebanner_icon_size, 0f);

		a.recycle();

		initView(context);
	}

	private void initView(Context context) {
		paddingButtom = this.getPaddingBottom();
		paddingLeft = this.getPaddingLeft();
		paddingRight = this.getPaddingRight();
		paddingTop = this.getPaddingTop();
		setNomal();
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	public void setTableBanner(List<UITableBanner> mlist) {
		this.list_table = mlist;
	}

	public void setNomal() {
		if (normal_bg != 0) {
			this.setBackgroundResource(normal_bg);
			this.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingButtom);
		}

		if (normal_icon != 0) {
            // setCompoundDrawables draws using the bounds already set on the drawable, so
            // getMyDrawable sets them first; the icon goes in the right slot.
            this.setCompoundDrawables(null, null, getMyDrawable(normal_icon,icon_size), null);
		}

		if (normal_txt_color != 0) {
			// normal_txt_color holds a color resource id, not a color value.
			this.setTextColor(mContext.getResources().getColor(
					normal_txt_color));
		}
	}

	public void setPress() {
		if (press_bg != 0) {
			this.setBackgroundResource(press_bg);
			this.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingButtom);
		}

		if (press_icon != 0) {
            this.setCompoundDrawables(null, null, getMyDrawable(press_icon,icon_size), null);
		}
		if (press_txt_color != 0) {
			this.setTextColor(mContext.getResources().getColor(
					press_txt_color));
		}
	}

	public void setBannerView(OnClickListener listener) {
		this.setOnClickListener(listener);
	}

	public void setAllNormal() {
		for (int i = 0; i < list_table.size(); i++) {
			list_table.get(i).setNomal();
		}
	}

	public void setPressStatus() {
		setAllNormal();
		setPress();
	}

	/**
	 * Clicks with a null view only switch the tab state.
	 */
	public void setTableBannerView(final View view) {

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAllNormal();
				setPress();
				if(view!=null){
					// The popup is built on the first click and reused afterwards, so it always
					// shows the view passed to the first setTableBannerView call.
					if (mPopupWindow == null) {
						LinearLayout _layout = new LinearLayout(mContext);
						LinearLayout.LayoutParams twoParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						view.setLayoutParams(twoParams);
						_layout.addView(view);
						// The container fills the popup, which is screen-sized, so its translucent
						// black dims everything below the content.
						_layout.setBackgroundColor(Color.argb(60, 0, 0, 0));
						mPopupWindow = new PopupWindow(_layout, screenWidth, screenHeight);
						mPopupWindow.setFocusable(true);
						// A background drawable plus setOutsideTouchable lets touches outside the
						// popup dismiss it.
						mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
						mPopupWindow.setOutsideTouchable(true);
						mPopupWindow.setOnDismissListener(UITableBanner.this);

						// Taps on the dimmed area of the container, outside the content view,
						// close the popup.
						_layout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mPopupWindow.dismiss();
							}
						});
					}
					mPopupWindow.showAsDropDown(UITableBanner.this);
				}
			}
		});
	}
	
	/**
	 * Uses the drawable's own minimum size as its bounds.
	 */
	public Drawable getMyDrawable(int resource){
		Drawable drawable = ContextCompat.getDrawable(mContext,resource);
		return getMyDrawable(resource,drawable.getMinimumWidth(),drawable.getMinimumHeight());
	}
	
	public Drawable getMyDrawable(int resource,int imgSize){
		return getMyDrawable(resource,imgSize,imgSize);
	}

	public Drawable getMyDrawable(int resource,int iWidth, int iHeight){
		Drawable drawable = ContextCompat.getDrawable(mContext,resource);
		drawable.setBounds(0,0,iWidth,iHeight);
		return drawable;
	}

	public void hidePopup() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Closing the popup, by any path, returns this tab to its normal look.
	 */
	@Override
	public void onDismiss() {
		setNomal();
	}
}
