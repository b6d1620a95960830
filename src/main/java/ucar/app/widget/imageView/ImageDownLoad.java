/*
 * Loads a picture from a URL on a background thread for a RoundedImageView, falling back to a
 * drawable resource when loading fails. It then shows the bitmap and stores it in an
 * AppCacheBitmap keyed by the URL. Arguments passed to execute are ignored, because the URL comes
 * from the constructor.
 */
package ucar.app.widget.imageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import ucar.app.R;

import vdcs.app.lib.AppCacheBitmap;

class ImageDownLoad extends AsyncTask<String, Integer, Bitmap> {

	private RoundedImageView rimg;
	private AppCacheBitmap cacheBitmap;
	private String url;
	private Context context;
	private int defaultId;

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		rimg.setImageBitmap(result);
		// Refreshes the view's background drawable attributes for the new bitmap before the
		// redraw.
		rimg.updateBackgroundDrawableAttrs(true);
		rimg.invalidate();
		// The fallback image is stored under the URL as well.
		cacheBitmap.putBitmap(url, result);
	}

	public ImageDownLoad(RoundedImageView rimg, AppCacheBitmap cacheBitmap,
			String url, Context context, int defaultId) {
		super();
		this.rimg = rimg;
		this.cacheBitmap = cacheBitmap;
		this.url = url;
		this.context = context;
		this.defaultId = defaultId;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		// Every exception is caught here, so a bad URL, a network error or an undecodable stream
		// all leave bitmap null.
		try {
			InputStream in = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			// A defaultId of -1 selects the launcher icon, and any other value is used as a
			// drawable id. For example, 0 is not -1, so 0 is used as an id. The cast requires that
			// drawable to be a BitmapDrawable.
			if (defaultId == -1) {
				bitmap = ((BitmapDrawable) context.getResources().getDrawable(
						R.drawable.ic_launcher)).getBitmap();
			} else {
				bitmap = ((BitmapDrawable) context.getResources().getDrawable(
						defaultId)).getBitmap();
			}
		}
		return bitmap;
	}
}
