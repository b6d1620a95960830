/*
 * Walks through browsing services: a paged list and a store-type filter, adding and removing a
 * favourite service or driver, and booking at a store or with a driver from a saved address,
 * checking the orders the backend records. The helpers here are shared with the other test
 * classes. with builds an intent from alternating key and value strings. pickTimeNextYear sets the
 * time dialog's year one ahead and confirms. rows counts the data rows of an XListView. tap sends
 * a touch at a view's centre through its window.
 */
package ucar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import backend.Api;
import ucar.app.page.HomeActivity;
import ucar.app.page.account.LoginActivity;
import ucar.app.page.my.order.OrderDetailActivity;
import ucar.app.page.my.settings.AddressActivity;
import ucar.app.page.services.DriverActivity;
import ucar.app.page.services.DriverDetailActivity;
import ucar.app.page.services.ServicesActivity;
import ucar.app.page.services.ServicesAgentBuyActivity;
import ucar.app.page.services.ServicesBuyActivity;
import ucar.app.page.services.ServicesDetailActivity;
import vdcs.app.ui.XListView;

/** Browsing services, favourites, booking at a store or with a driver. */
public class ServicesTest extends AppTestCase {

	static Intent with(Class<?> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Extras are read as key, value pairs, so an odd count throws on the last key.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	/** Picks a time a year from now in the time dialog opened by tapping the view. */
	static void pickTimeNextYear(Activity a, int id) {
		click(a, id);
		Dialog dialog = ShadowDialog.getLatestDialog();
		NumberPicker years = dialog.findViewById(R.id.time_years);
		// The year picker is set to the current year plus one, so the chosen time is always in the
		// future.
		years.setValue(Calendar.getInstance().get(Calendar.YEAR) + 1);
		dialog.findViewById(R.id.bt_conftime).performClick();
	}

	static int rows(XListView list) {
		// Gives -1 before an adapter exists, so count checks can't match early; otherwise the
		// header and footer are taken off.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
	}

	@Test
	public void browseThenFilterStartsAgainFromPageOne() {
		// maint_type 2 opens the list that the tests below page through, ten rows and then twelve.
		ServicesActivity services = start(ServicesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ServicesActivity.class).putExtra("maint_type", 2));
		XListView list = services.findViewById(R.id.service_Xlistview);
		await(() -> rows(list) == 10);
		FrameworkTest.loadMore(list);
		await(() -> rows(list) == 12);

		click(services, R.id.screen);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView stores = pop.getContentView().findViewById(R.id.lv_smart_sort);
		// Item 1 of the sort popup is 4S店. Picking it starts again from page one with the three
		// matching rows.
		assertEquals("4S店", stores.getAdapter().getItem(1));
		stores.performItemClick(null, 1, 1);
		await(() -> rows(list) == 3);
		// Each filtered row's store.type must be 4s.
		for (int i = 0; i < 3; i++) assertEquals("4s", ((vdcs.app.AppAdapterJ) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItem(i).getString("store.type"));
		// Picking a filter also closes the popup.
		assertTrue(!pop.isShowing());
	}

	@Test
	public void favouriteOnAndOffAndAGuestIsSentToLogIn() {
		ServicesDetailActivity guestView = start(ServicesDetailActivity.class, with(ServicesDetailActivity.class, "serviceid", "1", "url", "services/view.html?servicesid=1"));
		// A guest's favourite button leads to login instead.
		click(guestView, R.id.headbar_more);
		follow(guestView, LoginActivity.class);

		Api.Account a = login();
		ServicesDetailActivity detail = start(ServicesDetailActivity.class, with(ServicesDetailActivity.class, "serviceid", "1", "url", "services/view.html?servicesid=1"));
		click(detail, R.id.headbar_more);
		// After login the same button adds the service with rootid 1, and a second tap removes it.
		awaitTip("收藏成功");
		assertEquals("1", a.favs.get(0).get("rootid"));
		click(detail, R.id.headbar_more);
		awaitTip("取消成功！");
		assertTrue(a.favs.isEmpty());
	}

	/** A finger's tap on the middle of the view, given to the window as the screen would. */
	static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The touch point is the view's centre in window coordinates.
		float y = at[1] + v.getHeight() / 2f;
		// Equal start and end y make the stroke a tap with no drag.
		stroke(v.getRootView(), at[0] + v.getWidth() / 2f, y, y);
		// Idling the main looper lets the posted click run before the caller checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void favouriteADriverOnAndOff() {
		Api.Account a = login();
		DriverDetailActivity detail = start(DriverDetailActivity.class, with(DriverDetailActivity.class, "driverId", "102", "url", "driver/info.html?uid=102"));
		click(detail, R.id.headbar_more);
		awaitTip("收藏成功");
		assertEquals("driver", a.favs.get(0).get("module"));
		assertEquals("102", a.favs.get(0).get("rootid"));
		click(detail, R.id.headbar_more);
		awaitTip("取消成功！");
		assertTrue(a.favs.isEmpty());
		// Tapping the back button in the header finishes the page.
		tap(detail.findViewById(R.id.headbar_back));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void bookAtAStore() throws Exception {
		Api.Account a = login();
		ServicesDetailActivity detail = start(ServicesDetailActivity.class, with(ServicesDetailActivity.class, "serviceid", "1", "url", "services/view.html?servicesid=1"));
		// servicetype is set to 0 before the link is tapped, and the link is then expected to open
		// the store booking page.
		detail.getSharedPreferences("servicetype", 0).edit().putString("servicetype", "0").commit();
		HomeTest.tapLink(detail.findViewById(R.id.web), HomeTest.link(shadowOf((android.webkit.WebView) detail.findViewById(R.id.web)).getLastLoadedUrl()));
		ServicesBuyActivity buy = follow(detail, ServicesBuyActivity.class);
		TextView store = buy.findViewById(R.id.tv_storename);
		// The store name is filled asynchronously, so the test waits for it.
		await(() -> store.getText().toString().startsWith("驭驾徐汇4S店"));

		click(buy, R.id.btn_buy_commit);
		// Committing with no time is refused at once with a toast.
		assertEquals("请选择预约到店时间", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		click(buy, R.id.rl_time);
		// Confirming the dialog's default time is refused as a time in the past.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_conftime).performClick();
		awaitTip("请勿选择过去的时间");

		pickTimeNextYear(buy, R.id.rl_time);
		// The shown time is kept so that it can be compared with the order's careTime.
		String time = ((TextView) buy.findViewById(R.id.tv_reservetime)).getText().toString();
		click(buy, R.id.btn_buy_commit);
		awaitTip("订单生成成功");
		OrderDetailActivity order = follow(buy, OrderDetailActivity.class);
		Api.Order o = backend.api.orders.get(0);
		assertEquals(o.orderno, order.getIntent().getStringExtra("orderno"));
		assertTrue(o.owner == a);
		assertEquals(time, o.careTime);
		// A store booking of service 1 records 298.0 as the order amount.
		assertEquals(298.0, o.amount, 0);
	}

	@Test
	public void bookWithADriverFromAPickedAddress() {
		Api.Account a = login();
		// One saved address with id 9 is the address the pick-up list will offer.
		a.locations.add(Api.row("id", "9", "lat", "31.23", "lng", "121.47", "address", "人民大道100号", "remark", "家", "tim", "1700000000"));
		fix(31.1951, 121.4401);
		start(HomeActivity.class);
		DriverActivity drivers = start(DriverActivity.class, with(DriverActivity.class, "serviceid", "3"));
		XListView list = drivers.findViewById(R.id.driverlist);
		// The driver list shows four drivers for service 3.
		await(() -> rows(list) == 4);
		// Position 1 is row 0, which must then show the selected drawable.
		list.performItemClick(null, 1, 1);
		android.view.View row = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertEquals(R.drawable.selected, shadowOf(((android.widget.ImageView) row.findViewById(R.id.selected)).getDrawable()).getCreatedFromResId());
		ServicesAgentBuyActivity buy = follow(drivers, ServicesAgentBuyActivity.class);
		// Picking row 0 opens the driver booking page with driver 103.
		assertEquals("103", buy.getIntent().getStringExtra("driveruid"));
		TextView total = buy.findViewById(R.id.tv_totalfee);
		// For this booking the total must read 278.0.
		await(() -> total.getText().toString().equals("278.0"));

		click(buy, R.id.btn_buy_commit);
		// Committing without an address is refused first, before the time is checked.
		assertEquals("请选择取车地址", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		click(buy, R.id.agentservices_buy_getlocation);
		AddressActivity pick = follow(buy, AddressActivity.class);
		XListView addresses = pick.findViewById(R.id.lv_address);
		await(() -> rows(addresses) == 1);
		// Choosing the saved address closes the address page and fills the pick-up address.
		addresses.performItemClick(null, 1, 1);
		assertTrue(pick.isFinishing());
		assertEquals("人民大道100号", ((TextView) buy.findViewById(R.id.tv_pickaddress)).getText().toString());

		click(buy, R.id.btn_buy_commit);
		// With the address set, the missing pick-up time is refused next.
		assertEquals("请选择取车时间", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		pickTimeNextYear(buy, R.id.agrl_time);
		click(buy, R.id.btn_buy_commit);
		awaitTip("订单生成成功");
		follow(buy, OrderDetailActivity.class);
		Api.Order o = backend.api.orders.get(0);
		// The order records driver 103, the picked address and an amount of 278.0.
		assertEquals("103", o.staffid);
		assertEquals("人民大道100号", o.drawAddress);
		assertEquals(278.0, o.amount, 0);
	}
}
