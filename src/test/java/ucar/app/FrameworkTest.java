/*
 * Tests the app's request and answer layer against the local backend. It covers how request URLs
 * carry or leave out the session, how POST fields and GET parameters reach the server, and how a
 * rejected session sends the user to login. It also covers reading JSON answers through head, data
 * and tables, how XListView lists page and refresh, and how page names map to activity classes.
 * The helpers send, loadMore and pullDown drive requests and lists the way a screen would, and the
 * other test classes reuse loadMore and pullDown. Tests share state through backend.api and the
 * account that login returns.
 */
package ucar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import backend.Api;
import ucar.app.page.HomeActivity;
import ucar.app.page.account.LoginActivity;
import ucar.app.page.my.car.CarActivity;
import ucar.app.page.my.car.CarCreateActivity;
import ucar.app.page.my.car.CarDetailActivity;
import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppDataJSON;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;

/** The framework the screens stand on: requests, answers, paged lists, navigation. */
public class FrameworkTest extends AppTestCase {

	@Test
	public void requestUrlsCarryTheSessionOnlyWhenAsked() {
		login();
		HomeActivity home = start(HomeActivity.class);
		// The sid is read after login, so the expected URL below carries the live session.
		String sid = home.ua.get("sid");
		AppRequest withSid = AppRequest.newInstance(home, "account.fav");
		withSid.pushVar("module", "服务");
		// The sid comes first in the query, then each pushed var in turn; the non-ASCII module
		// value appears percent-encoded.
		assertEquals(AppCommon.apiURLReal() + "account/fav.j?sid=" + sid + "&module=%E6%9C%8D%E5%8A%A1", withSid.buildURL(null, null));
		// newInstancei builds a request with no session, so the URL has no query string at all.
		AppRequest guest = AppRequest.newInstancei(home, "common.slider");
		assertEquals("http://127.0.0.1:18080/api/common/slider.j", guest.buildURL(null, null));
		// Flag 9 makes even the guest request end with a sid parameter; only the ending is
		// checked.
		guest.setFlag(9);
		assertTrue(guest.buildURL(null, null).endsWith("?sid=99999999"));
	}

	/**
	 * Sends a request and returns the first answer stored by onSucceed or onFailed. onError stores
	 * nothing, so on a network error the await below keeps waiting.
	 */
	AppDataI send(AppRequest areq) {
		AtomicReference<AppDataI> answer = new AtomicReference<>();
		areq.request(new AppResponse.ListenerJ() {
			public void onSucceed(AppDataI d) {
				answer.set(d);
			}

			public void onFailed(AppDataI d) {
				answer.set(d);
			}

			public void onError() {
			}
		});
		await(() -> answer.get() != null);
		return answer.get();
	}

	@Test
	public void withoutASessionTheStoredAccountIsReportedWhenAsked() {
		HomeActivity home = start(HomeActivity.class);
		home.ua.set("account", "13700000000");
		// Counting existing crash reports first lets the new report be read at index before,
		// whatever earlier tests left.
		int before = backend.api.crashes.size();
		// With no sid but a stored account, turning error.cache on makes creating a request report
		// the stored preference as a crash. The finally turns it off again so later tests don't
		// report too.
		AppCommon.setValue("error.cache", "on");
		try {
			AppRequest.newInstance(home, "services.term");
		} finally {
			AppCommon.setValue("error.cache", "off");
		}
		await(() -> backend.api.crashes.size() > before);
		assertEquals("getSharedPreferencesError", backend.api.crashes.get(before).get("filename"));
		assertTrue(backend.api.crashes.get(before).get("errors").contains("key= account  and  value= 13700000000\n"));
	}

	@Test
	public void postFieldsGoAsAFormAndGetParamsInTheUrl() {
		Api.Account a = login();
		HomeActivity home = start(HomeActivity.class);
		AppRequest post = AppRequest.newInstance(home, "account.modify.info");
		// The space and the ampersand only arrive whole if the body is sent as an encoded form.
		post.pushPost("names", "王 小明&");
		post.pushPost("gender", "2");
		assertTrue(send(post).isSucceed());
		assertEquals("王 小明&", a.names);
		assertEquals("2", a.gender);

		// Parameters pushed with pushVar travel in the URL, and the backend adds a location to the
		// account.
		AppRequest get = AppRequest.newInstance(home, "account.location");
		get.pushVar("action", "add");
		get.pushVar("address", "人民广场");
		assertTrue(send(get).isSucceed());
		assertEquals("人民广场", a.locations.get(0).get("address"));
	}

	@Test
	public void aRejectedSessionLeadsToTheLoginPage() {
		HomeActivity home = start(HomeActivity.class);
		// A sid the backend doesn't know gets an answer whose head status is auth.
		home.ua.setSID("no-such-session");
		AppDataI answer = send(AppRequest.newInstance(home, "account.info"));
		assertEquals("auth", answer.getHead("status"));
		// On auth the page finishes, clears the stored sid and starts LoginActivity with
		// FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue(home.isFinishing());
		assertEquals("", home.ua.get("sid"));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void answersAreReadFromHeadDataAndTables() {
		AppDataJSON ok = new AppDataJSON();
		ok.loader("{\"head\":{\"code\":\"1\",\"status\":\"succeed\",\"message\":\"\"},\"data\":{\"store.name\":\"店\",\"price\":\"12.50\"},"
				+ "\"tables\":{\"list\":[{\"id\":\"7\"},{\"id\":\"8\"}]}}");
		assertTrue(ok.isSucceed());
		assertEquals("店", ok.get("store.name"));
		// The value 12.50 reads as 12.5 from getDouble and as 12 from getInt, so the fraction is
		// dropped.
		assertEquals(12.5, ok.getDouble("price"), 0);
		assertEquals(12, ok.getInt("price"));
		// Missing keys give an empty string and zero rather than null.
		assertEquals("", ok.getString("absent"));
		assertEquals(0, ok.getInt("absent"));
		// queryTableList returns the list table as a JSON array, while getTableList reads a
		// column: ids 7 and 8.
		assertEquals("8", ((utilJSONArray) ok.queryTableList()).getJSONObject(1).getString("id"));
		assertEquals("7", ok.getTableList().getValuea("id")[0]);
		// A missing table is null from queryTable but an empty table from getTable.
		assertNull(ok.queryTable("orderservices"));
		assertEquals(0, ok.getTable("orderservices").size());

		AppDataJSON failed = new AppDataJSON();
		failed.loader("{\"head\":{\"code\":\"0\",\"status\":\"failed\",\"message\":\"密码错误\"},\"data\":{}}");
		assertFalse(failed.isSucceed());
		assertEquals("密码错误", failed.getHead("message"));
		// With no tables object at all, queryTableList is null.
		assertNull(failed.queryTableList());
	}

	/**
	 * The click goes to the parent of the footer content view, which is where the list's footer
	 * takes taps.
	 */
	static void loadMore(XListView list) {
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
	}

	static void pullDown(XListView list) {
		// A downward drag at x 50 from y 10 to 300, with the arguments in the same order that tap
		// uses with equal ends.
		stroke(list, 50, 10, 300);
	}

	@Test
	public void listsPageOnLoadMoreAndStartAgainOnRefreshAndResume() {
		Api.Account a = login();
		// Twelve cars are one full page of ten plus two on a second page.
		for (int i = 0; i < 12; i++) a.cars.add(Api.row("carno", "c" + i, "model", "朗逸", "lp", "沪A" + i, "engineno", "e", "color", "x"));
		ActivityController<CarActivity> controller = Robolectric.buildActivity(CarActivity.class).setup();
		CarActivity cars = controller.get();
		XListView list = cars.findViewById(R.id.lv_mycar);
		// The adapter count includes the header and footer, hence the +2: ten rows after the first
		// page.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);
		loadMore(list);
		await(() -> list.getAdapter().getCount() == 12 + 2);
		// After the second page returns only two rows, the footer is hidden because there is
		// nothing more to load.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
		View headerText = list.findViewById(R.id.xlistview_header_text);
		assertEquals(View.GONE, headerText.getVisibility());
		pullDown(list);
		assertEquals(View.VISIBLE, headerText.getVisibility());
		// A refresh starts again from page one, so the list drops back to ten rows.
		await(() -> list.getAdapter().getCount() == 10 + 2);
		// The header hides only after the main looper has idled through a delay, here one second.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, headerText.getVisibility());

		loadMore(list);
		await(() -> list.getAdapter().getCount() == 12 + 2);
		// Pausing and resuming reloads from page one, which drops the second page.
		controller.pause().resume();
		await(() -> list.getAdapter().getCount() == 10 + 2);
	}

	@Test
	public void aFailedRefreshEndsItsHeaderAndAnErrorIsTold() {
		Api.Account a = login();
		a.cars.add(Api.row("carno", "c0", "model", "朗逸", "lp", "沪A0", "engineno", "e", "color", "x"));
		CarActivity cars = start(CarActivity.class);
		XListView list = cars.findViewById(R.id.lv_mycar);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2);
		View headerText = list.findViewById(R.id.xlistview_header_text);
		// Offline, the refresh still shows its header and tells the error; once back online the
		// header is gone.
		offline(() -> {
			pullDown(list);
			assertEquals(View.VISIBLE, headerText.getVisibility());
			awaitTip(AppRequest.messageError());
		});
		assertEquals(View.GONE, headerText.getVisibility());

		org.robolectric.shadows.ShadowToast.reset();
		// parse_error shows AppRequest.messageError() as a toast, so the toast is reset first.
		cars.parse_error();
		assertEquals(AppRequest.messageError(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goHandsTheBundleOnAndPageNamesResolve() {
		login();
		Intent intent = new Intent().putExtra("carno", "c1");
		// The detail page receives carno c1 in its intent. Its info button opens CarCreateActivity
		// with action modify and the same carno.
		CarDetailActivity detail = start(CarDetailActivity.class, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), CarDetailActivity.class));
		click(detail, R.id.headbar_info);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(CarCreateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("modify", next.getStringExtra("action"));
		assertEquals("c1", next.getStringExtra("carno"));

		// getClass_Page accepts a short name, a simple class name, or a dotted path below the page
		// package. It also resolves the relogin.start setting to LoginActivity.
		assertEquals(HomeActivity.class, AppCommon.getClass_Page("home"));
		assertEquals(HomeActivity.class, AppCommon.getClass_Page("HomeActivity"));
		assertEquals(CarCreateActivity.class, AppCommon.getClass_Page("my.car.CarCreateActivity"));
		assertEquals(LoginActivity.class, AppCommon.getClass_Page(AppCommon.getValue("relogin.start")));
	}
}
