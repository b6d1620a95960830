package ucar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ucar.app.page.HomeActivity;
import ucar.app.page.account.LoginActivity;
import ucar.app.page.advertisement.AdvertisementWebActivity;
import ucar.app.page.my.MyActivity;
import ucar.app.page.services.ServicesActivity;
import ucar.app.page.services.ServicesBuyActivity;
import vdcs.app.AppCommon;

/** The home page: tiles, ads, sharing. */
public class HomeTest extends AppTestCase {

	/** The app:// link of a page of the backend, as a tap on it would hand it over. */
	static String link(String url) throws Exception {
		// The whole page body is read as UTF-8 before matching.
		try (InputStream in = new URL(url).openStream()) {
			Matcher m = Pattern.compile("href=\"(app://[^\"]*)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue("no link in " + url, m.find());
			return m.group(1);
		}
	}

	static void tapLink(WebView web, String link) {
		// A true result means the app's WebViewClient takes the link itself instead of letting the
		// WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
	}

	@Test
	public void tilesOpenTheirServicesAndPeccancyAsksAGuestToLogIn() {
		// At this fixed position the caption must read 上海 and the location text must show the
		// coordinates.
		fix(31.2304, 121.4737);
		HomeActivity home = start(HomeActivity.class);
		assertEquals("上海", ((TextView) home.findViewById(R.id.headbar_caption)).getText().toString());
		assertTrue(((TextView) home.findViewById(R.id.locationTv)).getText().toString().contains("31.2304, 121.4737"));
		// The substitute maintenance tile starts ServicesActivity with maint_type 2 and stores
		// servicetype 1 in preferences.
		click(home, R.id.substitute_maint);
		Intent services = shadowOf(home).getNextStartedActivity();
		assertEquals(2, services.getIntExtra("maint_type", -1));
		assertEquals("1", home.getSharedPreferences("servicetype", 0).getString("servicetype", ""));
		assertEquals(ServicesActivity.class.getName(), services.getComponent().getClassName());

		click(home, R.id.weizhangchaxun);
		// For a guest the peccancy tile leads to login, and the login-back value continue is kept
		// for after login.
		follow(home, LoginActivity.class);
		assertEquals("continue", home.ua.getLoginBack());

		click(home, R.id.headbar_info);
		follow(home, MyActivity.class);
	}

	@Test
	public void anAdOpensItsPageAndItsLinkTheBuyPage() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		await(() -> home.findViewById(R.id.ui_slider_vp) != null);
		ViewPager pager = home.findViewById(R.id.ui_slider_vp);
		String firstAd = AppCommon.url("", "images/ad1.png");
		View ad = null;
		// The loop checks each slider child by its tag, the image URL, rather than relying on the
		// child's position.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (firstAd.equals(pager.getChildAt(i).getTag())) ad = pager.getChildAt(i);
		}
		assertNotNull(ad);
		ad.performClick();
		// The ad click starts its page asynchronously, so the test waits for a started intent.
		await(() -> shadowOf(home).peekNextStartedActivity() != null);
		AdvertisementWebActivity page = follow(home, AdvertisementWebActivity.class);
		WebView web = page.findViewById(R.id.web);
		// The ad page URL carries serviceid=1, which the buy page later receives.
		assertEquals(AppCommon.webURL() + "ads/ad1.html?serviceid=1", shadowOf(web).getLastLoadedUrl());
		assertEquals("小保养特惠", ((TextView) page.findViewById(R.id.headbar_title)).getText().toString());

		// The link is read from the page that was actually loaded, and tapping it must open
		// ServicesBuyActivity.
		tapLink(web, link(shadowOf(web).getLastLoadedUrl()));
		ServicesBuyActivity buy = follow(page, ServicesBuyActivity.class);
		assertEquals("1", buy.getIntent().getStringExtra("serviceid"));

		// Leaving the home page ends the slider's timer.
		org.robolectric.android.controller.ActivityController<HomeActivity> left = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup();
		await(() -> left.get().findViewById(R.id.ui_slider_vp) != null);
		// The slider's private executor is read before teardown, so its state can be checked after
		// destroy.
		java.util.concurrent.ExecutorService timer = org.robolectric.util.ReflectionHelpers.getField(left.get().findViewById(R.id.home_slider), "scheduledExecutorService");
		left.pause().stop().destroy();
		// Destroying the page must shut the executor down.
		assertTrue(timer.isShutdown());
	}

	@Test
	public void sharingToQqOrMomentsWithoutTheAppSaysSo() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.share);
		// The share button shows a popup window, taken as the latest one Robolectric saw.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.share_qq).performClick();
		awaitTip("没有安装QQ，无法分享");
		// Choosing QQ dismisses the popup as well as showing the tip.
		assertTrue(!pop.isShowing());
		click(home, R.id.share);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_friendcircle).performClick();
		awaitTip("没有安装微信，无法分享");
	}
}
