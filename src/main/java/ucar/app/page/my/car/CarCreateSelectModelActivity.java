/*
 * Lets the user pick a car model in up to three steps: a brand list grouped by pinyin initial,
 * then a series list, then a configuration list when the server returns any. onCreate keeps the
 * launching intent's extras. init then fetches brands from the car.model API. initData parses and
 * groups them, and initView binds the brand list and builds the side letter index inherited from
 * CarListActivity. Each click sends the next car.model request with the chosen item's number as
 * father. The final choice is written into the same bundle as model and model_name and returned
 * with RESULT_OK.
 */
package ucar.app.page.my.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ucar.app.R;
import ucar.app.model.Car;
import ucar.app.page.my.car.translation.CharacterParser;
import ucar.app.page.my.car.translation.PinyinComparator;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class CarCreateSelectModelActivity extends CarListActivity {
	/**
	 * The launching intent and its extras are kept so a selection can be added to them and handed
	 * back as the activity result.
	 */
	private Intent intent;
	private Bundle bundle;
	/**
	 * Series of the last clicked brand; it is replaced on each brand click and read by position in
	 * serialitemlistener.
	 */
	private List<Car> car_lvl2;
	private List<Car> car_lvl3;
	/**
	 * Brand list with a header Car for each initial letter inserted before its group; click
	 * positions on the brand list index into this list, not into cars.
	 */
	private List<Car> carindexedlist;
	ListView carlv2_lv;
	ListView carlv3_lv;
	float startX;
	float endX;
	private ListView carbrand_lv;
	private AdapterCarBrand adapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	/**
	 * 系列
	 */
	AdapterView.OnItemClickListener branditemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Car car = carindexedlist.get(position);
			AppRequest areq = requestAPI("car.model");
			areq.pushVar("action", "series");
			areq.pushVar("father", car.getNo());
			areq.request(new AppResponse.ListenerJ() {
				@Override
				public void onError() {
					tips("Error");
				}

				@Override
				public void onSucceed(AppDataI dataObj) {

					// The result replaces car_lvl2 wholesale, and the series list is only made
					// visible once data arrives.
					car_lvl2 = initCarList((utilJSONArray) dataObj.queryTableList());
					AdapterCarLV2 carlv2adapter = new AdapterCarLV2(CarCreateSelectModelActivity.this, car_lvl2);
					carlv2_lv.setVisibility(View.VISIBLE);
					carlv2_lv.setAdapter(carlv2adapter);
					carlv2_lv.setOnItemClickListener(serialitemlistener);
				}

				@Override
				public void onFailed(AppDataI dataObj) {
					tips(dataObj.getHead("message"));
				}
			});
		}
	};

	/**
	 * 车型
	 */
	AdapterView.OnItemClickListener serialitemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Car car = car_lvl2.get(position);
			AppRequest areq = requestAPI("car.model");
			areq.pushVar("action", "type");
			areq.pushVar("father", car.getNo());
			areq.request(new AppResponse.ListenerSucceed() {

				@Override
				public void onSucceed(AppDataI dataObj) {
					// rows is the count reported by the server; zero means the series has no
					// configurations, so the series itself becomes the final selection.
					if (dataObj.getVarInt("rows") > 0) {
						car_lvl3 = initCarList((utilJSONArray) dataObj.queryTableList());
						AdapterCarLV3 carlv3adapter = new AdapterCarLV3(CarCreateSelectModelActivity.this, car_lvl3);
						carlv3_lv.setAdapter(carlv3adapter);
						carlv3_lv.setOnItemClickListener(carlv3itemlistener);
						carlv3_lv.setVisibility(View.VISIBLE);

					} else {
						// Writing into the caller's own extras keeps any values it passed and adds
						// the chosen number and name.
						bundle.putString("model", car.getNo());
						bundle.putString("model_name", car.getName());
						intent.putExtras(bundle);
						CarCreateSelectModelActivity.this.setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

		}
	};

	/**
	 * 配置
	 */
	AdapterView.OnItemClickListener carlv3itemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Choosing a configuration ends the flow the same way as a series without
			// configurations.
			Car car = car_lvl3.get(position);
			bundle.putString("model", car.getNo());
			bundle.putString("model_name", car.getName());
			intent.putExtras(bundle);
			CarCreateSelectModelActivity.this.setResult(RESULT_OK, intent);
			finish();
		}
	};

	/** 加载布局 **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_car_select_model);
		intent = getIntent();
		bundle = intent.getExtras();
		// initViews must run before init because initCarList, called when the response arrives,
		// uses characterParser.
		initViews();
		init();
	}

	private void initViews() { // 初始化界面元素
		ctl.headbar.setTitle("选择车型");
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	/**
	 * 请求服务端初始化数据集合
	 */
	private void init() {
		AppRequest areq = requestAPI("car.model");
		areq.request(new AppResponse.Listener() {
			@Override
			public void onSucceed(AppDataI dataObj) {

				initData(dataObj);
				// initData must finish first: initView binds the adapter to carindexedlist, and
				// the side index reads cars, totalListSize, alphaList and groupStarts.
				initView();
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));
			}

			@Override
			public void onError() {
			}
		});
	}

	private void initData(AppDataI dataObj) {
		utilJSONArray carjs = (utilJSONArray) dataObj.queryTableList();
		cars = initCarList(carjs);
		carindexedlist = getIndexedCars(cars);
		// totalListSize includes the header rows and caps the scroll position in displayListItem.
		totalListSize = carindexedlist.size();
	}

	private void initView() {
		carbrand_lv = (ListView) findViewById(R.id.carbrand_lv);
		carlv2_lv = (ListView) findViewById(R.id.car_serial_lv);
		carlv3_lv = (ListView) findViewById(R.id.car_lv);
		selectedIndex = (TextView) findViewById(R.id.selectedIndex);
		adapter = new AdapterCarBrand(this, carindexedlist);
		carbrand_lv.setAdapter(adapter);
		LinearLayout index_ll = (LinearLayout) findViewById(R.id.index_LL);
		// A click listener, even an empty one, makes the layout clickable, so it keeps receiving
		// the rest of a gesture after its touch listener returns false.
		index_ll.setOnClickListener(onClicked);
		sideIndexHeight = index_ll.getHeight();
		getDisplayListOnChange();
		// set on item click listener for ListView
		carbrand_lv.setOnItemClickListener(branditemlistener);
	}

	/**
	 * 初始化车品牌数据
	 */
	private List<Car> initCarList(utilJSONArray array) {
		List<Car> list = new ArrayList<Car>();
		for (int i = 0; i < array.size(); i++) {
			utilJSONObject obj = array.getJSONObject(i);
			String id = obj.getString(Car.FIELD_ID);
			String logo = obj.getString(Car.FIELD_LOGO);
			String name = obj.getString(Car.FIELD_NAME);
			// The full name is converted to upper-case pinyin; only its first character drives
			// grouping and sorting.
			String pinyin = characterParser.getSelling(name).toUpperCase();
			String no = obj.getString(Car.FIELD_NO);
			String lvl = obj.getString(Car.FIELD_LVL);

			Car car = new Car(id, name, pinyin, logo, lvl, no);

			// Names whose pinyin does not start with a Latin letter, such as one starting with a
			// digit, have their pinyin replaced by # so they share one group.
			if (car.getPinyin().substring(0, 1).matches("[A-Z]")) {
				car.setPinyin(car.getPinyin().toUpperCase());
			} else {
				car.setPinyin("#");
			}

			list.add(car);
		}
		// Sorting makes equal initials adjacent, which getIndexedCars relies on to emit one header
		// per letter.
		Collections.sort(list, pinyinComparator);
		return list;
	}

	/**
	 * 可被相应字母索引的汽车类集合
	 */
	private List<Car> getIndexedCars(List<Car> list) {
		List<Car> indexedCars = new ArrayList<Car>();
		// An empty list has no letters and no rows.
		if (list.isEmpty()) {
			return indexedCars;
		}
		Car car0 = list.get(0);
		String lastLetter = null;
		// The first letter is added here and again as the first group's letter in the loop, so
		// group k's letter sits at alphaList index k + 1; displayListItem reads it with that
		// offset.
		alphaList.add(car0.getPinyin().substring(0, 1).toUpperCase());

		for (int i = 0; i < list.size(); i++) {
			Car car = list.get(i);
			String letter = car.getPinyin().substring(0, 1).toUpperCase();

			if (!letter.equals(lastLetter)) {
				indexedCars.add(new Car(letter));
				lastLetter = letter;
				alphaList.add(lastLetter);
				// groupStarts holds each group's first index in the sorted list before headers are
				// added. Example: A1, A2, B1 gives rows [A, A1, A2, B, B1] and groupStarts [0, 2];
				// group 1 maps to 2 + 1 = 3, the B header.
				groupStarts.add(Integer.valueOf(i));
			}

			indexedCars.add(car);
		}
		return indexedCars;
	}

}
