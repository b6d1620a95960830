/*
 * Opens the camera each time the page resumes and sends preview frames to onPreviewFrame, which
 * tries to read a QR code from each frame with zxing. The first decoded text is kept in result,
 * the preview stops and a dialog shows the text, and later frames are ignored. onPause releases
 * the camera so it can be opened again in the next onResume.
 */
package ucar.app.page.qrcode;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import ucar.app.R;

import vdcs.app.AppActivity;

/**
 * Scans a QR code: shows the camera preview, decodes its frames with zxing and shows the text of
 * the first code found.
 */
@SuppressWarnings("deprecation")
public class ScanQrcodeActivity extends AppActivity implements Camera.PreviewCallback {

	private Camera camera;

	/**
	 * Set by the first successful decode; while it is non-null, incoming frames are skipped.
	 */
	private String result;

	@Override
	public int getLayoutID() {
		return R.layout.my_scan_qrcode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctl.headbar.setTitle("扫一扫");
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is busy or unavailable and returns null when
			// there is no back camera; both cases end in the same tip.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			tips("无法打开相机");
			return;
		}
		try {
			camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
		} catch (IOException e) {
			tips("无法打开相机");
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onPreviewFrame(byte[] data, Camera cam) {
		// The camera check covers a frame delivered after onPause has set the field to null.
		if (result != null || camera == null) return;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Only the luminance plane is read, which comes first in the default NV21 preview format:
		// the full preview rectangle, with no crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			result = decoded.getText();
		} catch (ReaderException e) {
			// No code was found in this frame; the next frame gets a new try.
			return;
		}
		// Stopping the preview ends the frames, but the camera stays open until onPause.
		camera.stopPreview();
		new AlertDialog.Builder(this).setTitle("扫描结果").setMessage(result).setPositiveButton("确定", null).show();
	}

	/** The text of the code found, or null. */
	public String getResult() {
		return result;
	}
}
