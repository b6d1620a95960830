/*
 * Tests the My pages. It covers changing the avatar through camera and crop intents with upload,
 * favourites on two tabs with paging, long-press removal and refresh, points balance and history,
 * decoding a QR code from a synthetic camera preview frame, and that the email and order screens
 * open. changeAvatar plays the part of the camera and the crop apps: it writes a solid-colour JPEG
 * where the camera intent asks, copies the crop input to the crop output, and returns those bytes.
 * The activity is paused while each outside step runs and resumed when its result arrives. Paging
 * and row counting reuse FrameworkTest and ServicesTest helpers.
 */
package ucar.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import backend.Api;
import ucar.app.page.my.FavActivity;
import ucar.app.page.my.MyActivity;
import ucar.app.page.my.PointsActivity;
import ucar.app.page.my.order.OrderActivity;
import ucar.app.page.my.settings.EmailActivity;
import ucar.app.page.qrcode.ScanQrcodeActivity;
import ucar.app.page.services.ServicesDetailActivity;
import vdcs.app.ui.XListView;

/** My page: avatar, favourites, points, QR scan, and the plain screens. */
public class MyTest extends AppTestCase {

	/** Takes a photo of one colour and crops it, with the page paused while the camera and the crop run. */
	static byte[] changeAvatar(ActivityController<MyActivity> page, int colour) throws Exception {
		MyActivity my = page.get();
		click(my, R.id.my_image);
		// The avatar dialog's camera button starts a camera intent for a result.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_camera).performClick();
		// The camera intent carries in EXTRA_OUTPUT the Uri where the photo must be written.
		Intent camera = shadowOf(my).getNextStartedActivityForResult().intent;
		page.pause();
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 600 by 600 picture of one colour, saved as JPEG at quality 90, stands as the photo.
		Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivering the camera result and resuming makes the page start the crop intent.
		shadowOf(my).receiveResult(camera, Activity.RESULT_OK, null);
		page.resume();
		Intent crop = shadowOf(my).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		page.pause();
		// No real crop happens: the crop input is copied unchanged to the crop output, so the
		// returned bytes are exactly what gets uploaded.
		byte[] cropped = Files.readAllBytes(Path.of(crop.getData().getPath()));
		Files.write(Path.of(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), cropped);
		// Clearing toasts here means the success tip from an earlier call can't satisfy the wait
		// below.
		ShadowToast.reset();
		shadowOf(my).receiveResult(crop, Activity.RESULT_OK, null);
		page.resume();
		awaitTip("头像上传成功");
		return cropped;
	}

	@Test
	public void changeTheAvatarTwiceInTheFirstVisit() throws Exception {
		Api.Account a = login();
		// The stored avatar is set to the account's avatar before the page under test is built.
		start(MyActivity.class).ua.setAvatar(a.avatar);
		ActivityController<MyActivity> first = Robolectric.buildActivity(MyActivity.class).setup();
		assertEquals(a.mobile, ((TextView) first.get().findViewById(R.id.my_account)).getText().toString());
		// Both changes run on the same activity instance, the first visit, with a green and then a
		// blue photo.
		changeAvatar(first, Color.GREEN);
		byte[] second = changeAvatar(first, Color.BLUE);
		// After upload the session's avatar path is the one Api.avatarPath gives for the user id.
		assertEquals(Api.avatarPath(a.uid), first.get().ua.get("avatar"));
		try (java.io.InputStream in = new java.net.URL(backend.base + "web/" + a.avatar).openStream()) {
			// The file the backend serves must equal the second upload byte for byte.
			assertArrayEquals(second, in.readAllBytes());
		}
		MyActivity again = start(MyActivity.class);
		Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.my_image)).getDrawable()).getBitmap();
		// A fresh visit must show the second picture, decoded from the same bytes.
		assertTrue(shown.sameAs(BitmapFactory.decodeByteArray(second, 0, second.length)));
	}

	@Test
	public void favouritesPageBothTabsAndRemoveThePressedRow() {
		Api.Account a = login();
		// Twelve service favourites go in with rootid 12 down to 1, plus one driver favourite for
		// the other tab.
		for (int i = 12; i >= 1; i--) a.favs.add(Api.row("module", "services", "rootid", String.valueOf(i)));
		a.favs.add(Api.row("module", "driver", "rootid", "102"));
		FavActivity fav = start(FavActivity.class);
		XListView services = fav.findViewById(R.id.viewPager_myorder).findViewById(R.id.lv_fav_meal);
		// The first page holds ten rows, and load more adds the remaining two.
		await(() -> ServicesTest.rows(services) == 10);
		FrameworkTest.loadMore(services);
		await(() -> ServicesTest.rows(services) == 12);

		// List position 11 counts the header, so it is row index 10, which holds rootid 2 (12
		// minus 10).
		services.getOnItemLongClickListener().onItemLongClick(services, null, 11, 11);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		awaitTip("取消成功！");
		assertEquals(11, ServicesTest.rows(services));
		// The backend no longer holds rootid 2.
		assertFalse(a.favs.stream().anyMatch(f -> f.get("rootid").equals("2")));

		// After the removal, position 11 is the last row, rootid 1, so the detail opens with
		// serviceid 1.
		services.performItemClick(null, 11, 11);
		Intent open = shadowOf(fav).getNextStartedActivity();
		assertEquals(ServicesDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("serviceid"));

		// All removed elsewhere: a refresh empties the rows and ends.
		a.favs.removeIf(f -> f.get("module").equals("services"));
		FrameworkTest.pullDown(services);
		await(() -> ServicesTest.rows(services) == 0);
		assertEquals(View.GONE, services.findViewById(R.id.xlistview_header_text).getVisibility());

		click(fav, R.id.rl_myorder_unpayed);
		// The driver tab's view is read from a private field of the page.
		XListView drivers = (XListView) ((android.view.ViewGroup) ReflectionHelpers.getField(fav, "mDriverViewD")).findViewById(R.id.lv_fav_meal);
		await(() -> ServicesTest.rows(drivers) == 1);
	}

	@Test
	public void pointsShowTheBalanceAndHistory() {
		Api.Account a = login();
		a.points = 110;
		// Two point events are added, with the newer time first.
		a.pointEvents.add(Api.row("type.name", "评价奖励", "chg_points", "+10", "tim", "1700000000"));
		a.pointEvents.add(Api.row("type.name", "注册奖励", "chg_points", "+100", "tim", "1690000000"));
		PointsActivity points = start(PointsActivity.class);
		TextView balance = points.findViewById(R.id.tv_code);
		// The balance text shows the account's points once loaded.
		await(() -> balance.getText().toString().equals("110"));
		XListView list = points.findViewById(R.id.lv_mypoints);
		assertEquals(2, ServicesTest.rows(list));
		// A positive width shows the balance view was laid out, not just filled.
		assertTrue(balance.getWidth() > 0);
		// Adapter position 1 is the first event, because position 0 is the header.
		TextView first = list.getAdapter().getView(1, null, list).findViewById(R.id.my_point_xlist_item_event);
		assertEquals("评价奖励", first.getText().toString());
	}

	@Test
	public void scanDecodesAQrCodeFromAPreviewFrame() throws Exception {
		ScanQrcodeActivity scan = start(ScanQrcodeActivity.class);
		// The page's private camera gives the preview size that the frame must match.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Width times height times 3/2 is the size of a YUV 4:2:0 frame: a full luminance plane
		// followed by half as much chroma.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Filling with 255 makes the whole luminance plane white.
		java.util.Arrays.fill(frame, (byte) 255);
		// The code's side is the shorter dimension minus 20, which leaves a 10-pixel margin on
		// each side.
		int side = Math.min(size.width, size.height) - 20;
		BitMatrix code = new QRCodeWriter().encode("UCAR-PICKUP-42", BarcodeFormat.QR_CODE, side, side);
		// Dark modules are written as luminance 0 into the first plane, shifted 10 rows down and
		// 10 columns right.
		for (int y = 0; y < side; y++) for (int x = 0; x < side; x++) if (code.get(x, y)) frame[(y + 10) * size.width + x + 10] = 0;
		// A blank frame of the same size decodes to nothing, so no result is set.
		shadowOf(camera).invokePreviewCallback(new byte[frame.length]);
		assertEquals(null, scan.getResult());
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals("UCAR-PICKUP-42", scan.getResult());
		// The decoded text is also shown in an alert dialog.
		assertEquals("UCAR-PICKUP-42", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void emailAndOrderScreensOpen() {
		EmailActivity email = start(EmailActivity.class);
		assertTrue(email.findViewById(R.id.bt_quit) != null);
		OrderActivity order = start(OrderActivity.class);
		assertEquals("我的订单", ((TextView) order.findViewById(R.id.headbar_title)).getText().toString());
		order.findViewById(R.id.rl_myorder_unpayed).performClick();
		// Tapping the unpaid tab must not close the order page.
		assertFalse(order.isFinishing());
	}
}
