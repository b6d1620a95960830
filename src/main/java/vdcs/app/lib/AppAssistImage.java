package vdcs.app.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UISlider;
import vdcs.util.code.utilJSONArray;

/**
 * Image loading: the home slider from the API, and images by URL, optionally kept as a file.
 */
public class AppAssistImage {

	private static boolean cacheInMemory = true, cacheOnDisc = true;

	public static void setLoadType(boolean memory, boolean disc) {
		cacheInMemory = memory;
		cacheOnDisc = disc;
	}

	static DisplayImageOptions options() {
		return new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory).cacheOnDisc(cacheOnDisc).build();
	}

	/** Loads the ads of common.slider (images "pic", links "linkurl") into the slider. */
	public static void slider(Activity activity, final UISlider slider) {
		AppRequest areq = AppCommon.requestAPIi(activity, "common.slider");
		areq.progressDisplay(false);
		areq.request(new AppResponse.ListenerSucceed() {
			public void onSucceed(AppDataI dataObj) {
				utilJSONArray rows = (utilJSONArray) dataObj.queryTableList();
				if (rows == null) return;
				String[] urls = new String[rows.size()], links = new String[rows.size()];
				for (int i = 0; i < rows.size(); i++) {
					urls[i] = AppCommon.url("", rows.getJSONObject(i).getString("pic"));
					links[i] = rows.getJSONObject(i).getString("linkurl");
				}
				slider.isLoadAD = true;
				slider.loader(urls, links);
			}
		});
	}

	public static void loader(ImageView view, String url, String stub, Activity activity) {
		ImageLoader.getInstance().displayImage(AppCommon.url("", url), view, options());
	}

	/** Shows the image saved as fileName in the image folder, or else the one at url. */
	public static void loader_sdcard(ImageView view, String url, String fileName, String stub, Activity activity, int w, int h) {
		File file = new File(new AppCacheBitmap(activity).toSureFolderExist(), fileName);
		Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap != null) view.setImageBitmap(bitmap);
		else if (url != null && !url.equals("")) ImageLoader.getInstance().displayImage(AppCommon.url("", url), view, options());
	}
}
