/*
 * Builds a layout animation that plays list_item_in on each row of a list. Each row starts a tenth
 * of one row's animation duration after the previous one.
 */
package vdcs.app.ui.ani;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import vdcs.app.R;

/**
 * The entry animation of list rows.
 */
public class UIAniLoading {

	public static LayoutAnimationController loader_list(Context context) {
		LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(context, R.anim.list_item_in));
		controller.setDelay(0.1f);
		return controller;
	}
}
