/*
 * Tests the car screens against the test backend. It covers adding a car through the three-level
 * model picker and the colour dialog, then opening, editing and deleting it. It also checks that
 * empty fields are refused in a fixed order, that the picker handles an empty brand list, and the
 * traffic-violation list and detail. List contents are counted through adapters and
 * ServicesTest.rows, and saved changes are read from the account's cars in the backend.
 */
package ucar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.Api;
import ucar.app.model.Car;
import ucar.app.page.my.car.CarActivity;
import ucar.app.page.my.car.CarCreateActivity;
import ucar.app.page.my.car.CarCreateSelectModelActivity;
import ucar.app.page.my.car.CarDetailActivity;
import ucar.app.page.my.car.PeccancyActivity;
import ucar.app.page.my.car.translation.PinyinComparator;
import ucar.app.page.my.car.PeccancyDetailActivity;
import vdcs.app.ui.XListView;

/** My cars: add with the model picker, open, edit, delete; traffic violations. */
public class CarsTest extends AppTestCase {


	@Test
	public void addOpenEditAndDeleteACar() {
		Api.Account a = login();
		CarCreateActivity create = start(CarCreateActivity.class);
		click(create, R.id.car_create_model_select);
		// The picker is started for a result, so the test builds it from that intent and later
		// returns its result with receiveResult.
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		CarCreateSelectModelActivity picker = start(CarCreateSelectModelActivity.class, pick);
		ListView brands = picker.findViewById(R.id.carbrand_lv);
		await(() -> brands.getAdapter() != null);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < brands.getAdapter().getCount(); i++) names.add(((Car) brands.getAdapter().getItem(i)).getName());
		// Letter headers come before their brands, so position 7 is the first brand under D.
		assertEquals(List.of("A", "奥迪", "B", "宝马", "本田", "别克", "D", "大众", "F", "丰田"), names);
		brands.performItemClick(null, 7, 7);
		ListView series = picker.findViewById(R.id.car_serial_lv);
		// Waits until the series list holds the chosen brand's two entries before picking the
		// second one.
		await(() -> series.getAdapter() != null && series.getAdapter().getCount() == 2);
		assertEquals("帕萨特", ((Car) series.getAdapter().getItem(1)).getName());
		series.performItemClick(null, 1, 1);
		ListView types = picker.findViewById(R.id.car_lv);
		await(() -> types.getAdapter() != null && types.getVisibility() == View.VISIBLE);
		types.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("帕萨特 2.0T 豪华版", ((TextView) create.findViewById(R.id.car_create_model)).getText().toString());

		click(create, R.id.car_create_color_select);
		// The colour dialog's list is the first child of its contentView container.
		ListView colours = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.contentView)).getChildAt(0);
		colours.performItemClick(null, 0, 0);
		type(create, R.id.car_create_lp, "沪A12345");
		type(create, R.id.car_create_engineno, "EN001");
		click(create, R.id.headbar_info);
		await(create::isFinishing);
		// The backend row holds the colour URL-encoded, so it is decoded before comparing.
		assertEquals("白色", java.net.URLDecoder.decode(a.cars.get(0).get("color"), java.nio.charset.StandardCharsets.UTF_8));

		CarActivity cars = follow(create, CarActivity.class);
		XListView list = cars.findViewById(R.id.lv_mycar);
		await(() -> ServicesTest.rows(list) == 1);
		// Position 1 is the first car, because row 0 of an XListView is its pull header.
		list.performItemClick(null, 1, 1);
		CarDetailActivity detail = follow(cars, CarDetailActivity.class);
		TextView colour = detail.findViewById(R.id.tv_carcolor);
		await(() -> colour.getText().toString().equals("白色"));
		assertEquals("帕萨特 2.0T 豪华版", ((TextView) detail.findViewById(R.id.tv_cartype)).getText().toString());

		click(detail, R.id.headbar_info);
		CarCreateActivity edit = follow(detail, CarCreateActivity.class);
		EditText plate = edit.findViewById(R.id.car_create_lp);
		await(() -> plate.getText().toString().equals("沪A12345"));
		plate.setText("沪B88888");
		click(edit, R.id.headbar_info);
		await(edit::isFinishing);
		assertEquals("沪B88888", a.cars.get(0).get("lp"));
		assertEquals("帕萨特 2.0T 豪华版", a.cars.get(0).get("model"));

		// A long press on the first car asks for confirmation, and the sure button of the latest
		// dialog confirms the delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		awaitTip("删除成功！");
		assertTrue(a.cars.isEmpty());
		// The same list object as before must now show no rows.
		assertEquals(0, ServicesTest.rows(list));
	}

	@Test
	public void thePickerTakesAnEmptyBrandListAndLikeLettersSortEqual() {
		// Two cars that differ in id and name but share the other fields compare as equal in both
		// orders.
		Car one = new Car("1", "1号", "#", "", "1", "1"), two = new Car("2", "2号", "#", "", "1", "2");
		assertEquals(0, new PinyinComparator().compare(one, two));
		assertEquals(0, new PinyinComparator().compare(two, one));

		// Reaches the backend's seed data by reflection to get its live models table.
		List<java.util.Map<String, String>> models = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(backend.api, "seed"), "rows",
				ReflectionHelpers.ClassParameter.from(String.class, "models"));
		List<java.util.Map<String, String>> kept = new ArrayList<>(models);
		// With the table emptied, the picker gets no brands. The finally block restores the rows
		// even if an assertion fails.
		models.clear();
		try {
			CarCreateSelectModelActivity picker = start(CarCreateSelectModelActivity.class);
			ListView brands = picker.findViewById(R.id.carbrand_lv);
			await(() -> brands.getAdapter() != null);
			assertEquals(0, brands.getAdapter().getCount());
		} finally {
			models.addAll(kept);
		}
	}

	@Test
	public void emptyFieldsAreRefusedInOrder() {
		Api.Account a = login();
		CarCreateActivity create = start(CarCreateActivity.class);
		click(create, R.id.headbar_info);
		assertEquals("请输入爱车名称", ShadowToast.getTextOfLatestToast());
		((TextView) create.findViewById(R.id.car_create_model)).setText("朗逸");
		click(create, R.id.headbar_info);
		assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
		type(create, R.id.car_create_lp, "沪A1");
		click(create, R.id.headbar_info);
		assertEquals("请输入发动机号", ShadowToast.getTextOfLatestToast());
		type(create, R.id.car_create_engineno, "E1");
		click(create, R.id.headbar_info);
		assertEquals("请输入爱车颜色", ShadowToast.getTextOfLatestToast());
		// None of the refused saves reached the backend.
		assertTrue(a.cars.isEmpty());
	}

	@Test
	public void violationsForAPlateWithRecordsAndOneWithout() {
		Api.Account a = login();
		// Two cars are put straight into the backend account. The tips below expect no records for
		// the first plate and two for the second.
		a.cars.add(Api.row("carno", "k1", "model", "朗逸", "lp", "沪C00000", "engineno", "e", "color", "x"));
		a.cars.add(Api.row("carno", "k2", "model", "雅阁", "lp", "沪A12345", "engineno", "e", "color", "x"));
		PeccancyActivity peccancy = start(PeccancyActivity.class);
		XListView list = peccancy.findViewById(R.id.lv_break);
		await(() -> ServicesTest.rows(list) == 2);
		list.performItemClick(null, 1, 1);
		awaitTip("沪C00000 暂无违章记录");
		// A plate without records shows a tip and opens no detail screen.
		assertNull(shadowOf(peccancy).getNextStartedActivity());

		list.performItemClick(null, 2, 2);
		awaitTip("沪A12345 有 2 条违章记录");
		PeccancyDetailActivity detail = follow(peccancy, PeccancyDetailActivity.class);
		assertEquals("沪A12345", ((TextView) detail.findViewById(R.id.my_peccancy_detail_carno)).getText().toString());
		XListView records = detail.findViewById(R.id.my_peccancy_detail_xlist);
		await(() -> ServicesTest.rows(records) == 2);
		// OrdersTest.row gives the first record row of the detail list.
		TextView place = OrdersTest.row(records, 0).findViewById(R.id.my_point_peccanydetail_item_place);
		assertEquals("延安高架西藏路", place.getText().toString());
	}
}
