/*
 * Tests the My orders screens against orders made through the booking screen. It covers the all
 * and unpaid tabs, refresh and cancellation, recovery from a failed load more, the detail page for
 * unpaid and paid orders, and the review form with its required fields. book reserves a service a
 * year ahead and returns the order at index 0 of the backend's list. tab finds a tab's list
 * through the private type field of each fragment. row builds a row view straight from the adapter
 * wrapped inside the list.
 */
package ucar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Api;
import ucar.app.page.my.order.OrderDetailActivity;
import ucar.app.page.my.order.OrderFragmentActivity;
import ucar.app.page.my.order.OrderReviewActivity;
import ucar.app.page.services.ServicesBuyActivity;
import vdcs.app.ui.UIImageViewPage;
import vdcs.app.ui.XListView;

/** My orders: tabs, cancel, detail with payment or QR code, review. */
public class OrdersTest extends AppTestCase {

	/** Books a service at its store through the booking screen. */
	Api.Order book(String serviceid) {
		// The booking page opens for the given serviceid with the time set a year ahead, then
		// commits.
		ServicesBuyActivity buy = start(ServicesBuyActivity.class, ServicesTest.with(ServicesBuyActivity.class, "serviceid", serviceid));
		ServicesTest.pickTimeNextYear(buy, R.id.rl_time);
		click(buy, R.id.btn_buy_commit);
		// The order exists once the commit has started the next page.
		await(() -> shadowOf(buy).getNextStartedActivity() != null);
		return backend.api.orders.get(0);
	}

	static XListView tab(OrderFragmentActivity orders, int type) {
		for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
			// The tests use type 1 for the all tab and 2 for the unpaid tab.
			if ((int) ReflectionHelpers.getField(f, "type") == type) return f.getView().findViewById(R.id.myorderlist);
		}
		throw new AssertionError("no tab " + type);
	}

	static View row(XListView list, int i) {
		// Index i here is a data row index, unlike list positions, which count the header.
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	@Test
	public void tabsListTheOrdersAndCancelRemovesOne() {
		login();
		Api.Order paid = book("1");
		paid.ispay = "1";
		Api.Order unpaid = book("3");
		OrderFragmentActivity orders = start(OrderFragmentActivity.class);
		XListView all = tab(orders, 1);
		await(() -> ServicesTest.rows(all) == 2);
		click(orders, R.id.rl_myorder_unpayed);
		XListView unpayed = tab(orders, 2);
		await(() -> ServicesTest.rows(unpayed) == 1);
		// The loaded item at position 1 is kept so that the refresh must bring a new object, not
		// only the same count.
		Object loaded = unpayed.getItemAtPosition(1);
		FrameworkTest.pullDown(unpayed);
		await(() -> ServicesTest.rows(unpayed) == 1 && unpayed.getItemAtPosition(1) != loaded);
		View first = row(unpayed, 0);
		assertEquals(unpaid.orderno, ((TextView) first.findViewById(R.id.tv_orderno)).getText().toString());

		// The row's cancel button cancels the order on the backend and removes its row.
		first.findViewById(R.id.order_cancel).performClick();
		awaitTip("取消订单成功！");
		assertTrue(unpaid.cancelled);
		assertEquals(0, ServicesTest.rows(unpayed));
	}

	@Test
	public void aFailedLoadMoreEndsAndAsksForTheSamePageAgain() {
		Api.Account a = login();
		// Twelve orders are placed straight in the backend for this account, which is more than
		// one page of ten.
		for (int i = 0; i < 12; i++) {
			Api.Order o = new Api.Order();
			o.orderno = "P" + i;
			o.serviceid = "1";
			o.owner = a;
			backend.api.orders.add(o);
		}
		OrderFragmentActivity orders = start(OrderFragmentActivity.class);
		XListView all = tab(orders, 1);
		await(() -> ServicesTest.rows(all) == 10);
		// Offline, load more fails with a network tip.
		offline(() -> {
			FrameworkTest.loadMore(all);
			awaitTip("请检查网络");
		});
		// After the failure the footer's progress bar is hidden.
		assertEquals(View.GONE, all.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		// The next load more asks for the same second page again, so the list reaches twelve
		// rather than skipping rows.
		FrameworkTest.loadMore(all);
		await(() -> ServicesTest.rows(all) == 12);
	}

	@Test
	public void anUnpaidOrderOffersPaymentWhichTheBillingStandInLeavesUnpaid() {
		login();
		Api.Order o = book("2");
		OrderDetailActivity detail = start(OrderDetailActivity.class, ServicesTest.with(OrderDetailActivity.class, "orderno", o.orderno));
		TextView total = detail.findViewById(R.id.od_totalfee);
		// The total must read 898元 once loaded.
		await(() -> total.getText().toString().equals("898元"));
		// An unpaid order shows the payment block and hides the top block that holds the pick-up
		// code.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.my_order_detail_pay).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_top).getVisibility());
		// Choosing WeChat and paying ends with a cancelled tip, and the order stays unpaid.
		click(detail, R.id.pay_weixin);
		click(detail, R.id.btn_pay);
		awaitTip("支付已取消");
		assertEquals("0", o.ispay);
	}

	@Test
	public void aPaidOrderShowsItsPickUpCodeAndPhotos() throws Exception {
		login();
		Api.Order o = book("1");
		// Marking the order paid and served makes the detail page show the pick-up code and the
		// photos.
		o.ispay = "1";
		o.serveStatus = "1";
		OrderDetailActivity detail = start(OrderDetailActivity.class, ServicesTest.with(OrderDetailActivity.class, "orderno", o.orderno));
		ImageView qr = detail.findViewById(R.id.qrcode_car);
		await(() -> qr.getDrawable() != null);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_top).getVisibility());
		// The shown bitmap is decoded with ZXing's QR reader, so the check is on the image, not on
		// a stored string.
		Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		assertEquals("UCAR-PICKUP-" + o.orderno, text);

		// Two photos are shown, and the first carries its remark text.
		LinearLayout photos = detail.findViewById(R.id.order_orderdetaill_scrollview_la);
		assertEquals(2, photos.getChildCount());
		TextView remark = photos.getChildAt(0).findViewById(R.id.my_order_orderdetail_scrollview_item_txt);
		assertEquals(View.VISIBLE, remark.getVisibility());
		assertEquals("更换机油", remark.getText().toString());
		// Tapping the second photo opens a full-screen pager on item 1, the tapped photo.
		photos.getChildAt(1).performClick();
		Dialog full = ShadowDialog.getLatestDialog();
		UIImageViewPage pager = (UIImageViewPage) full.getWindow().findViewById(R.id.my_order_orderdetail_dialog_slider);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void reviewAServedOrderAndRefuseAnEmptyReview() {
		Api.Account a = login();
		Api.Order o = book("4");
		o.ispay = "1";
		o.serveStatus = "1";
		OrderFragmentActivity orders = start(OrderFragmentActivity.class);
		XListView all = tab(orders, 1);
		await(() -> ServicesTest.rows(all) == 1);
		// The row's review button opens the review page for that order.
		row(all, 0).findViewById(R.id.order_review).performClick();
		OrderReviewActivity review = follow(orders, OrderReviewActivity.class);
		click(review, R.id.headbar_info);
		// An empty service review is refused at once with a toast.
		assertEquals("服务评论不能为空！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) review.findViewById(R.id.my_order_orderreview_service_et)).setText("师傅很专业");
		click(review, R.id.headbar_info);
		awaitTip("评论成功");
		// A saved review marks the order reviewed, stores the text and leaves the account with 10
		// points.
		assertEquals("1", o.isreview);
		assertEquals("师傅很专业", o.reviewService);
		assertEquals(10, a.points);

		// With a staffid in the intent, a driver review is required too, even when the service
		// review is filled.
		OrderReviewActivity withDriver = start(OrderReviewActivity.class, ServicesTest.with(OrderReviewActivity.class, "orderno", o.orderno, "staffid", "101"));
		((EditText) withDriver.findViewById(R.id.my_order_orderreview_service_et)).setText("好");
		click(withDriver, R.id.headbar_info);
		assertEquals("司机评论不能为空！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
