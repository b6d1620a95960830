package ucar.app.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

import vdcs.app.ui.UITableBanner;

/**
 * A filter button of the services list: a UITableBanner with its three sibling buttons and its
 * popup view.
 */
public class PopButton extends UITableBanner {

	private boolean nullArrow = false;

	public PopButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setpopbutton(PopButton a, PopButton b, PopButton c) {
		setTableBanner(Arrays.<UITableBanner>asList(this, a, b, c));
	}

	/** The popup under the button; null: the button only lights up. */
	public void setPopupView(View view) {
		setTableBannerView(view);
	}

	/** Shows the button without its arrow icon. */
	public void setNullArrow() {
		nullArrow = true;
		setCompoundDrawables(null, null, null, null);
	}

	@Override
	public void setNomal() {
		super.setNomal();
		if (nullArrow) setCompoundDrawables(null, null, null, null);
	}

	@Override
	public void setPress() {
		super.setPress();
		if (nullArrow) setCompoundDrawables(null, null, null, null);
	}
}
