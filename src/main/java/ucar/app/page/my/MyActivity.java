/*
 * Shows the user's personal centre: the account name, a round avatar, and entries that open
 * orders, cars, favourites, QR scanning, points, settings and feedback. Tapping the avatar opens a
 * bottom dialog whose camera and album buttons lead, through startActivityForResult, to a capture
 * or pick and then a square crop. onActivityResult routes each result code to the next step. The
 * field uri is set in initDatas on every resume. The camera and crop write to that file, and it is
 * later decoded for display and uploaded, so onResume must have run before any of these steps
 * starts.
 */
package ucar.app.page.my;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ucar.app.R;
import ucar.app.lib.ImageAssist;
import ucar.app.page.my.car.CarActivity;
import ucar.app.page.my.order.OrderFragmentActivity;
import ucar.app.page.my.settings.SettingsActivity;
import ucar.app.page.qrcode.ScanQrcodeActivity;
import ucar.app.widget.imageView.RoundedImageView;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppAssistImage;
import vdcs.app.lib.AppCacheBitmap;
import vdcs.app.lib.AppIO;

/**
* 功能描述[个人中心]
*/
@SuppressLint("InflateParams") public class MyActivity extends AppActivity implements OnClickListener {

	/* 启动相机 */
	static public final int REQ_CAMERA = 21;
	/* 启动相册 */
	static public final int REQ_ALBUM = 22;
	/** 处理头像剪裁 */
	static public final int REQ_PHOTOZOOM = 23;
	/** 图片大小 */
	public static int portraitSize = 300;
	/* 我的账户 */
	private TextView mAccount;
	/* 我的订单 */
	private View mMyOrder;
	/* 我的车辆 */
	private View mMyCar;
	/* 我的收藏 */
	private View mMyCollect;
	/* 我的扫描 */
	private View mMyScan;
	/* 我的积分 */
	private View mMyPoint;
	/* 我的设置 */
	private View mMySet;
	/* 我的反馈 */
	private View mMyFeedBack;
	
	/**
	 * Views and listeners are bound once here, while avatar loading is left to onResume so it runs
	 * again after each return from another screen.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initViews();
	}

	@Override protected void onResume() {
		super.onResume();
		this.initDatas();
	}

	@Override public int getLayoutID() {
		return R.layout.my;
	}

	private void initViews() {

		// The account name is read only at creation, so a change made elsewhere shows only after
		// the activity is recreated.
		String account = this.ua.get("account");

		this.mAccount = (TextView) this.findViewById(R.id.my_account);
		this.mMyOrder = this.findViewById(R.id.my_order);
		this.mMyCar = this.findViewById(R.id.my_car);
		this.mMyCollect = this.findViewById(R.id.my_collection);
		this.mMyScan = this.findViewById(R.id.my_scaner);
		this.mMyPoint = this.findViewById(R.id.my_point);
		this.mMySet = this.findViewById(R.id.my_set);
		this.mMyFeedBack = this.findViewById(R.id.my_feedback);
		this.my_image = (RoundedImageView) this.findViewById(R.id.my_image);
		this.my_image.setOnClickListener(MyActivity.this);

		this.mMyOrder.setOnClickListener(this);
		this.mMyCar.setOnClickListener(this);
		this.mMyCollect.setOnClickListener(this);
		this.mMyScan.setOnClickListener(this);
		this.mMyPoint.setOnClickListener(this);
		this.mMySet.setOnClickListener(this);
		this.mMyFeedBack.setOnClickListener(this);

		this.ctl.headbar.setTitle("我的");
		this.ctl.headbar.moreDisplay(false);
		this.ctl.headbar.backBind(this);

		this.mAccount.setText(account);
	}

	public void initDatas() {
          AppCacheBitmap bcCache = new AppCacheBitmap(this.getActivity());
          String filename = ua.get("avatar");
          // Keeps only the last path segment of the stored avatar, with a leading slash:
          // img/u/12.jpg becomes /12.jpg. That name, appended to the cache folder, becomes uri, so
          // the crop output and the locally loaded avatar share one file. When no avatar is
          // stored, filename stays null and string concatenation appends the text null.
          if ( filename!=null ) {
              String[] arr = filename.split("/");
              filename = arr[arr.length-1];
              filename = "/"+filename;
          }
          // 裁剪后的圖片
          uri = Uri.parse("file://"+bcCache.toSureFolderExist()+filename);
          // do loade
          AppAssistImage.setLoadType(false, false);
          // The loader gets both the full stored avatar value and the local file name, with a 300
          // by 300 target size.
          AppAssistImage.loader_sdcard(my_image,ua.get("avatar"),filename, "", this.getActivity(),portraitSize,portraitSize);
	}

	/**
	 * Also receives taps from the portrait dialog's three buttons, because showPortraitDialog
	 * registers this activity as their listener; ids not listed reach default and do nothing.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_image:
			showPortraitDialog();
			break;
		case R.id.my_order:
			Intent intent_form = new Intent(this, OrderFragmentActivity.class);
			this.startActivity(intent_form);
			break;
		case R.id.my_car:
			Intent intent_car = new Intent(this, CarActivity.class);
			this.startActivity(intent_car);
			break;
		case R.id.my_collection:
			Intent intent_collection = new Intent(this, FavActivity.class);
			this.startActivity(intent_collection);
			break;
		case R.id.my_scaner:
			Intent intent_scaner = new Intent(this, ScanQrcodeActivity.class);
			this.startActivity(intent_scaner);
			break;
		case R.id.my_point:
			Intent intent = new Intent(this, PointsActivity.class);
			this.startActivity(intent);
			break;
		case R.id.my_set:
			this.go(SettingsActivity.class);
			break;
		case R.id.my_feedback:
			this.go("feedback");
			break;
		case R.id.btn_camera:
			this.openCamera();
			break;
		case R.id.btn_album:
			this.openGallery();
			break;
		case R.id.btn_cancel:
			// dialog holds the most recently created portrait dialog, or null before the avatar
			// has first been tapped.
			if (this.dialog != null)
				this.dialog.dismiss();
			break;
		default:
			break;
		}
	}

	// 头像处理相关
	private AlertDialog dialog;

	private RoundedImageView my_image;

	/**
	 * Builds a new dialog on each avatar tap and replaces the dialog field with it.
	 */
	public void showPortraitDialog() {

		View view = LayoutInflater.from(this).inflate(R.layout.my_portrait_dialog, null);

		this.dialog = new AlertDialog.Builder(this).create();
		final Window window = this.dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.shareWindow);
		// Window features must be requested before show, because showing the dialog installs its
		// content.
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.show();
		// Sizes the window to the full display width and the content's height once it is shown;
		// setContentView then replaces the dialog's default content with the inflated buttons.
		this.dialog.getWindow().setLayout(this.getWindowManager().getDefaultDisplay().getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.dialog.setContentView(view);

		Button btn_camera = (Button) view.findViewById(R.id.btn_camera);
		Button btn_album = (Button) view.findViewById(R.id.btn_album);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		btn_camera.setOnClickListener(MyActivity.this);
		btn_album.setOnClickListener(MyActivity.this);
		btn_cancel.setOnClickListener(MyActivity.this);

	}

	/* **************相機 */
	Uri uri;

	/**
	 * The camera writes the full-size photo to uri instead of returning a thumbnail, and the
	 * result comes back to onActivityResult under REQ_CAMERA.
	 */
	public void openCamera() {
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		this.startActivityForResult(takePhotoIntent, REQ_CAMERA); // 转到后阶段处理
	}

    /**
     * [处理裁剪]
     * @param uri
     */
	public void startPhotoZoom(Uri uri) {
		// Equal aspect values request a square crop, and outputX/outputY scale it to 300 by 300
		// pixels. With return-data false, the cropped JPEG is written to this.uri, which the
		// REQ_PHOTOZOOM branch reads. The parameter is only the source, so the album path can crop
		// a picked file into the same target.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", portraitSize);
		intent.putExtra("aspectY", portraitSize);
		intent.putExtra("outputX", portraitSize);
		intent.putExtra("outputY", portraitSize);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.uri);
		intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		this.startActivityForResult(intent, REQ_PHOTOZOOM);
	}

    // **************图库
	public void openGallery() {
		Intent intent = null;
		// From API 19 the picker returns a document uri, which is resolved to a path and cropped
		// separately. Older pickers crop in place and report as REQ_CAMERA, so they pass through
		// the camera branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, this.uri);
			intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
			intent.putExtra("return-data", false);
		}
		intent.setType("image/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.startActivityForResult(intent, REQ_ALBUM);
		} else {
			// The older picker is asked to crop to a 300-pixel square and write to uri itself, so
			// no separate startPhotoZoom step follows a pick on these versions.
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", portraitSize);
			intent.putExtra("aspectY", portraitSize);
			intent.putExtra("outputX", portraitSize);
			intent.putExtra("outputY", portraitSize);
			this.startActivityForResult(intent, REQ_CAMERA);
		}
	}

	// get图片按录选中地址
	@Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branches are exclusive and keyed on result and request code. A RESULT_OK with any
		// other request code, or a result that is neither OK nor cancelled, takes no action.
		super.onActivityResult(requestCode, resultCode, data);

		// 请求相机成功,先压缩后裁剪,裁剪的输出是uri，之前MediaStore.EXTRA_OUTPUT该值设置了一个URI，现在得到的值就是这个URI。
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_CAMERA) {
			try {
				ImageAssist.getBitMapByUri(this, this.uri, portraitSize, portraitSize); // 压缩
				// The photo already sits at uri and is cropped into that same file, overwriting
				// it.
				this.startPhotoZoom(this.uri);
				if (this.dialog != null) {
					this.dialog.dismiss();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// 请求Gallery程序
		else if (resultCode == Activity.RESULT_OK && requestCode == REQ_ALBUM) {
			// 返回相册的文件地址
			String path = ImageAssist.getPath(this, data.getData());
			// 处理
			this.startPhotoZoom(Uri.fromFile(new File(path)));
		}

		// 调用剪切程序后返回
		else if (resultCode == Activity.RESULT_OK && requestCode == REQ_PHOTOZOOM) {
			try {
				// 可购得bitmap在imageview展示了
				InputStream in = this.getContentResolver().openInputStream(this.uri);
				// Decodes the cropped file at uri for immediate display, before the upload result
				// is known.
				this.my_image.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();

				// 关闭窗口
				if (this.dialog != null) {
					this.dialog.dismiss();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 上传uri对应的头像文件
			try {
				// The file is opened and decoded a second time. The upload itself reads the file
				// by path, and this bitmap is only set on the avatar again once the upload
				// succeeds.
				InputStream in = this.getContentResolver().openInputStream(this.uri);
				this.upLoadAvatar(BitmapFactory.decodeStream(in));
				in.close();

				// 关闭窗口
				if (this.dialog != null) {
					this.dialog.dismiss();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 取消请求直接关闭
		else if (resultCode == Activity.RESULT_CANCELED) {
			// Any cancelled request closes this page, not just the dialog.
			this.finish();
		}
	}

	/**
	 * {上传头像，使用base64编码}
	 *
	 * @param bitmap
	 */
	public void upLoadAvatar(final Bitmap bitmap) {

		// Reads the file at uri's path and base64-encodes it. An empty result stops here with a
		// retry tip, and no request is sent.
		String basecode = AppIO.file2basecode(this.uri.getPath());

		if ("".equals(basecode)) {
			this.tips("上传失败请重试");
			return;
		}

		AppRequest areq = this.requestAPI("account.modify.avatar");

		areq.pushPost("basecode", basecode);

		// Only a success callback is supplied. On success the returned avatar value replaces the
		// stored one, so the next initDatas derives the local file name from it.
		areq.request(new AppResponse.Listeneri() {

			@Override public void onSucceed(AppDataI dataObj) {

				MyActivity.this.my_image.setImageBitmap(bitmap);

				MyActivity.this.tips("头像上传成功");

				MyActivity.this.ua.set("avatar", dataObj.get("avatar"));
			}

		});

	}
	
	/**
	 * Only calls through to the base class.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
	}
}
