package ucar.app.widget.imageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import ucar.app.R;

import vdcs.app.lib.AppCacheBitmap;

/**
 * An image clipped to rounded corners (or an oval), with an optional border. loadImage fetches
 * a URL through ImageDownLoad, with a fallback drawable.
 */
public class RoundedImageView extends ImageView {

	protected float radiusX, radiusY, borderWidth;

	protected int borderColor;

	protected boolean oval;

	private final Path clip = new Path();

	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		radiusX = radiusY = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		borderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.RoundedImageView_border_color, 0xff000000);
		oval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		a.recycle();
		border.setStyle(Paint.Style.STROKE);
	}

	/** Applies the corner and border settings again after the image or background changed. */
	public void updateBackgroundDrawableAttrs(boolean redraw) {
		border.setStrokeWidth(borderWidth);
		border.setColor(borderColor);
		if (redraw) invalidate();
	}

	/** Shows the image at url, from the cache when it has it; defaultId (-1: the app icon) on failure. */
	public void loadImage(String url, int defaultId) {
		AppCacheBitmap cache = new AppCacheBitmap(getContext());
		Bitmap cached = cache.getBitmap(url);
		if (cached != null) setImageBitmap(cached);
		else new ImageDownLoad(this, cache, url, getContext(), defaultId).execute();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF bounds = new RectF(0, 0, getWidth(), getHeight());
		clip.reset();
		if (oval) clip.addOval(bounds, Path.Direction.CW);
		else clip.addRoundRect(bounds, radiusX, radiusY, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			updateBackgroundDrawableAttrs(false);
			canvas.drawPath(clip, border);
		}
	}
}
