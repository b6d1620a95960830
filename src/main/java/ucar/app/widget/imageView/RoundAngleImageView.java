/*
 * Reads its corner radii from its own roundWidth and roundHeight attributes, on top of the
 * parent's values. It loads a URL from the bitmap cache, or else through ImageDownLoad_Angle.
 */
package ucar.app.widget.imageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import ucar.app.R;

import vdcs.app.lib.AppCacheBitmap;

/**
 * An image with rounded corners of roundWidth by roundHeight; loadImage goes through
 * ImageDownLoad_Angle.
 */
public class RoundAngleImageView extends RoundedImageView {

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		// Each radius keeps the value the parent read from corner_radius when its own attribute is
		// absent. Both are read before recycle.
		radiusX = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, radiusX);
		radiusY = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, radiusY);
		a.recycle();
	}

	@Override
	public void loadImage(String url, int defaultId) {
		AppCacheBitmap cache = new AppCacheBitmap(getContext());
		// A cache hit is shown at once; a miss starts a download task that is given the cache and
		// defaultId.
		Bitmap cached = cache.getBitmap(url);
		if (cached != null) setImageBitmap(cached);
		else new ImageDownLoad_Angle(this, cache, url, getContext(), defaultId).execute();
	}
}
