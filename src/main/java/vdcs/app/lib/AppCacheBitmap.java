package vdcs.app.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Bitmap cache: in memory for Volley's ImageLoader, and the folder of saved images (avatars) in
 * the app's cache directory.
 */
public class AppCacheBitmap implements ImageLoader.ImageCache {

	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	protected Context context;

	public AppCacheBitmap(Context context) {
		this.context = context;
	}

	public Bitmap getBitmap(String url) {
		return memory.get(url);
	}

	public void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) memory.put(url, bitmap);
	}

	/** Makes sure the image folder exists and returns its path. */
	public String toSureFolderExist() {
		File folder = new File(StorageUtils.getCacheDirectory(context), "bitmap");
		folder.mkdirs();
		return folder.getAbsolutePath();
	}
}
