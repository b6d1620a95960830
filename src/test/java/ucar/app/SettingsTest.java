/*
 * Drives the settings screens end to end against the backend's Api objects. Most tests log in,
 * start a screen, type and click, then wait for a toast or a view change. They then check the
 * Account, or a freshly started screen, to see what the save sent. Account fields are also edited
 * directly to set up a case. The update test changes AppCommon's version and sets it back to
 * 1.0.0, which the cache and about checks read. Where a screen posts delayed work, the Robolectric
 * main looper is run forward.
 */
package ucar.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import backend.Api;
import ucar.app.page.account.LoginActivity;
import ucar.app.page.common.AboutActivity;
import ucar.app.page.common.FeedbackActivity;
import ucar.app.page.common.HelpActivity;
import ucar.app.page.common.ProtocolActivity;
import ucar.app.page.my.MyActivity;
import ucar.app.page.my.settings.AddressActivity;
import ucar.app.page.my.settings.CreateAddressActivity;
import ucar.app.page.my.settings.InfoActivity;
import ucar.app.page.my.settings.LocationActivity;
import ucar.app.page.my.settings.MobileActivity;
import ucar.app.page.my.settings.PasswordActivity;
import ucar.app.page.my.settings.SettingsActivity;
import ucar.app.version.UpgradeDAO;
import ucar.app.version.UpgradeService;
import vdcs.app.AppCommon;
import vdcs.app.ui.XListView;

/** Settings: profile, password, mobile, addresses with the map, cache, update, help and about. */
public class SettingsTest extends AppTestCase {


	@Test
	public void profileSavesAndReloads() {
		Api.Account a = login();
		// The space is the point: account.info sends names through URLEncoder, which turns a space
		// into '+', so the field can only show '张 三' if the screen decodes it back.
		a.names = "张 三";
		// Here '1' checks the man button and '2' the woman one, as the save below shows; '0' means
		// no gender.
		a.gender = "1";
		InfoActivity info = start(InfoActivity.class);
		EditText name = info.findViewById(R.id.newname);
		await(() -> name.getText().toString().equals("张 三"));
		assertTrue(((RadioButton) info.findViewById(R.id.man)).isChecked());
		name.setText("李四");
		((RadioButton) info.findViewById(R.id.woman)).setChecked(true);
		// headbar_info is the save action; account.modify.info stores names as sent, refusing an
		// empty one, and gender as sent, or '0' when it is missing.
		click(info, R.id.headbar_info);
		awaitTip("保存成功！");
		assertEquals("李四", a.names);
		assertEquals("2", a.gender);
		// A new screen fetches account.info again, so this proves the save reached the account and
		// not just the old screen's fields.
		InfoActivity again = start(InfoActivity.class);
		await(() -> ((EditText) again.findViewById(R.id.newname)).getText().toString().equals("李四"));
		assertTrue(((RadioButton) again.findViewById(R.id.woman)).isChecked());

		// No gender stored: saving untouched keeps it so.
		a.gender = "0";
		InfoActivity unset = start(InfoActivity.class);
		await(() -> ((EditText) unset.findViewById(R.id.newname)).getText().toString().equals("李四"));
		// Drops the first save's toast, which has the same text, so the wait below can only be met
		// by this second save.
		ShadowToast.reset();
		click(unset, R.id.headbar_info);
		awaitTip("保存成功！");
		// Whether the screen sends '0' or leaves gender out, the backend keeps '0'; a radio
		// checked by default would have turned it into '1' or '2'.
		assertEquals("0", a.gender);
	}

	@Test
	public void changePasswordThenLogInWithIt() {
		Api.Account a = login();
		PasswordActivity password = start(PasswordActivity.class);
		// With every field empty the screen refuses before any request, so the toast is already
		// there without waiting.
		click(password, R.id.headbar_info);
		assertEquals("请完整信息", ShadowToast.getTextOfLatestToast());
		// The backend compares the old password before looking at the new pair, so a wrong one
		// fails even though the new passwords match.
		type(password, R.id.edit_nowpass, "wrong");
		type(password, R.id.edit_newpass, "n3w");
		type(password, R.id.edit_newpass2, "n3w");
		click(password, R.id.headbar_info);
		awaitTip("原密码错误");
		// Toggles the new-password field to visible text, a text class with the visible-password
		// variation.
		click(password, R.id.rl_change_pw);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) password.findViewById(R.id.edit_newpass)).getInputType());
		// Only the old password is retyped; both new-password fields still hold 'n3w', and 123456
		// is the password this account was logged in with.
		type(password, R.id.edit_nowpass, "123456");
		click(password, R.id.headbar_info);
		awaitTip("修改成功");

		// Logging in through the login screen with 'n3w' shows account.modify.password replaced
		// the stored password; the screen finishing is the sign of success.
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.etxt_account, a.mobile);
		type(login, R.id.etxt_password, "n3w");
		click(login, R.id.btn_submit);
		await(login::isFinishing);
	}

	@Test
	public void changeTheMobileWithACodeSentToTheCurrentOne() {
		Api.Account a = login();
		String old = a.mobile;
		MobileActivity mobile = start(MobileActivity.class);
		// Four digits fail the screen's own number check; the backend's rule, a 1 followed by ten
		// digits, comes with a different message.
		type(mobile, R.id.et_mobile_num, "1380");
		click(mobile, R.id.bt_check);
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		type(mobile, R.id.et_mobile_num, old);
		// common.vcode with module 'mobile' only issues a code for the account's current number,
		// storing it under 'mobile:' plus that number.
		click(mobile, R.id.bt_check);
		await(() -> mobile.findViewById(R.id.bt_conf).getVisibility() == View.VISIBLE);
		type(mobile, R.id.ed_new_phone, "13911112222");
		// Codes are random four-digit strings, so the test reads the stored one; it is checked
		// against the old number and removed after one use.
		type(mobile, R.id.ed_num, backend.api.vcodes.get("mobile:" + old));
		click(mobile, R.id.bt_conf);
		await(() -> a.mobile.equals("13911112222"));
		// account.modify.mobile re-keys the accounts map: the same Account object now sits under
		// the new number and the old key is gone.
		assertTrue(backend.api.accounts.get("13911112222") == a);
	}

	@Test
	public void pickAPlaceOnTheMapBySearchAndDragThenSaveIt() {
		Api.Account a = login();
		// Sets the device position; the map screen starts from it, and a screen opened with lat
		// and lng '0' hands this latitude back at the end.
		fix(31.2304, 121.4737);
		CreateAddressActivity create = start(CreateAddressActivity.class);
		click(create, R.id.headbar_info);
		assertEquals("地址信息不能为空", ShadowToast.getTextOfLatestToast());
		type(create, R.id.ev_custom_address, "公司");
		click(create, R.id.my_settings_createadress_location);
		LocationActivity map = follow(create, LocationActivity.class);
		EditText text = map.findViewById(R.id.my_location_edit);
		await(() -> text.getText().toString().endsWith("人民广场附近"));

		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		text.setText("火车站");
		click(map, R.id.my_location_btn);
		// The search drops one marker per result; two results on one page also give the count
		// toast.
		await(() -> baidu.getMarkers().size() == 2);
		assertEquals("总共查到2个兴趣点, 分为1页", ShadowToast.getTextOfLatestToast());
		// Tapping a marker copies that result's address into the text field.
		baidu.clickMarker(baidu.getMarkers().get(1));
		await(() -> text.getText().toString().equals("上海市闵行区申贵路1500号虹桥火车站"));
		text.setText("没有这个地方");
		click(map, R.id.my_location_btn);
		awaitTip("未找到结果");

		// A map screen started directly shows a single pin at index 0; dragging it replaces the
		// text with the address found at the drop point.
		map = start(LocationActivity.class);
		BaiduMap pinMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		Marker pin = pinMap.getMarkers().get(0);
		pinMap.dragMarker(pin, new LatLng(31.2497, 121.4554));
		EditText dragged = map.findViewById(R.id.my_location_edit);
		await(() -> dragged.getText().toString().equals("上海市静安区秣陵路303号上海火车站附近"));
		click(map, R.id.headbar_info);
		CreateAddressActivity back = follow(map, CreateAddressActivity.class);
		type(back, R.id.ev_custom_address, "车站");
		click(back, R.id.headbar_info);
		awaitTip("保存成功");
		// account.location add inserts at index 0, so get(0) is the address just saved; lat is
		// kept as the string the app sent.
		assertEquals("上海市静安区秣陵路303号上海火车站附近", a.locations.get(0).get("address"));
		assertEquals("31.2497", a.locations.get(0).get("lat"));
		assertEquals("车站", a.locations.get(0).get("remark"));

		// An address without coordinates saves the GPS fix; leaving the screen stops locating.
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		// Counted before the extra screen is built, so the check after destroy compares against
		// whatever listeners earlier screens left registered.
		int listening = shadowOf(lm).getLocationUpdateListeners().size();
		// Built through a controller instead of start() so the test can destroy it and then
		// compare the listener count.
		ActivityController<LocationActivity> zero = Robolectric.buildActivity(LocationActivity.class, new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
				.putExtra("adress", "旧地址").putExtra("lat", "0").putExtra("lng", "0")).setup();
		click(zero.get(), R.id.headbar_info);
		assertEquals("31.2304", shadowOf(zero.get()).getNextStartedActivity().getStringExtra("lat"));
		zero.destroy();
		assertEquals(listening, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void editAndDeleteASavedAddress() {
		Api.Account a = login();
		// Api.row takes alternating keys and values; id '5' is what modify and delete later look
		// this row up by.
		a.locations.add(Api.row("id", "5", "lat", "31.23", "lng", "121.47", "address", "人民大道120号", "remark", "家", "tim", "1700000000"));
		AddressActivity list = start(AddressActivity.class);
		XListView addresses = list.findViewById(R.id.lv_address);
		await(() -> ServicesTest.rows(addresses) == 1);
		addresses.performItemClick(null, 1, 1);
		CreateAddressActivity edit = follow(list, CreateAddressActivity.class);
		assertEquals("人民大道120号", ((TextView) edit.findViewById(R.id.my_settings_createadress_location)).getText().toString());
		type(edit, R.id.ev_custom_address, "老家");
		click(edit, R.id.headbar_info);
		awaitTip("保存成功");
		// Still one row: modify changes the row found by id in place, whereas add would have
		// inserted a second row at index 0.
		assertEquals(1, a.locations.size());
		assertEquals("老家", a.locations.get(0).get("remark"));

		addresses.getOnItemLongClickListener().onItemLongClick(addresses, null, 1, 1);
		// The long click asks for confirmation in a dialog; its sure button sends the delete,
		// which removes the row with the matching id.
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		await(() -> a.locations.isEmpty());
	}

	@Test
	public void anUpdateIsFoundAndDownloadedInFourParts() throws Exception {
		// The service is created here and its binder registered, so the app's bindService to
		// UpgradeService reaches this instance and the test can call it later.
		UpgradeService service = Robolectric.buildService(UpgradeService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), UpgradeService.class), service.onBind(new Intent()));
		SettingsActivity settings = start(SettingsActivity.class);
		click(settings, R.id.update);
		// The update call answers with the seed's update pairs plus a url of base and Api.APK; the
		// dialog appearing shows an update was found.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The package goes to the app's own folder, where no other app replaces it; an older,
		// longer package left there leaves no bytes behind.
		File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "91ucar.apk");
		Files.write(apk.toPath(), new byte[1024 * 1024]);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_upgrade).performClick();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (InputStream in = new URL(backend.base + Api.APK).openStream()) {
			// Byte equality with the server's file proves none of the 1 MiB of zeros written
			// earlier survived past the downloaded length.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		assertEquals(apk.getPath(), install.getData().getPath());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "91ucar.apk").exists());

		// A package the server doesn't have is a failure, not "已下载".
		((UpgradeDAO) service.onBind(new Intent())).gotoUpgrade(backend.base + "files/none.apk");
		await(() -> "下载失败".equals(percentShown()));

		// With the app's version raised to 1.1.0, the same check reports no update.
		AppCommon.setValue("version", "1.1.0");
		click(settings, R.id.update);
		awaitTip("已经是最新版本");
		// Set back because the cache test's version text and the about page URL both expect 1.0.0.
		AppCommon.setValue("version", "1.0.0");
	}

	/** The text of the download notification's percent line. */
	static String percentShown() {
		// Notification id 1 carries the download progress; with none posted this returns null,
		// which the await counts as not yet done.
		android.app.Notification n = shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(1);
		// The remote views are inflated into a real view tree so the percent TextView can be read
		// as shown.
		return n == null ? null : ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), null)
				.findViewById(R.id.tv_percent)).getText().toString();
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
		File picture = new File(dir, "picture");
		// 1,048,576 bytes reads as exactly 1.00Mb, so the screen reports the cache in mebibytes
		// with two decimals.
		Files.write(picture.toPath(), new byte[1024 * 1024]);
		SettingsActivity settings = start(SettingsActivity.class);
		TextView size = settings.findViewById(R.id.set_cache);
		assertEquals("1.00Mb", size.getText().toString());
		assertEquals(" V 1.0.0", ((TextView) settings.findViewById(R.id.update_txt)).getText().toString());
		click(settings, R.id.clear_cache);
		// The clear finishes on the main looper after a delay; advancing it 1.6 seconds lets the
		// size and the toast update before they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals("0.00Mb", size.getText().toString());
		assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
		// The file written here, not the whole directory: a home slider left by an earlier test
		// may cache its ad again after the clear.
		assertFalse(picture.exists());
	}

	@Test
	public void helpAboutAndFeedbackShowTheirPages() throws Exception {
		login();
		SettingsActivity settings = start(SettingsActivity.class);
		click(settings, R.id.common_problem);
		HelpActivity help = follow(settings, HelpActivity.class);
		assertEquals("关于驭驾", ((TextView) help.findViewById(R.id.headbar_title)).getText().toString());
		click(settings, R.id.about);
		AboutActivity about = follow(settings, AboutActivity.class);
		// Feedback is reached from the My page, while the agreement page is started directly.
		MyActivity my = start(MyActivity.class);
		click(my, R.id.my_feedback);
		FeedbackActivity feedback = follow(my, FeedbackActivity.class);
		ProtocolActivity agreement = start(ProtocolActivity.class);
		// Each page must load a URL under webURL() plus 'common/', and that page, fetched over
		// HTTP, must contain an <h1>.
		for (android.app.Activity page : new android.app.Activity[]{help, about, feedback, agreement}) {
			String url = shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
			assertTrue(url.startsWith(AppCommon.webURL() + "common/"));
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h1>"));
			}
		}
		// The about page appends the app version as a query, which is why the version has to be
		// 1.0.0 here.
		assertEquals(AppCommon.webURL() + "common/about.html?version=1.0.0", shadowOf((WebView) about.findViewById(R.id.web)).getLastLoadedUrl());
	}
}
