/*
 * Lets the user pick a location on a map and hands it, with the address text, to the
 * address-editing screen. On create it prepares a POI search, wires the head bar and views, then
 * chooses a starting point from the incoming bundle or the GPS helper and builds the map around
 * it. The fields lat and lng hold the current choice: initial setup, a dragged pin and a tapped
 * POI's detail all write them, and the save action sends them. A reverse geocode of the pin fills
 * the edit box, and a keyword search shows matching POIs whose detail result also fills it. The
 * location client, geocoder and POI search are released in onDestroy.
 */
package ucar.app.page.my.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import ucar.app.R;

import vdcs.app.AppActivityi;
import vdcs.app.lib.AppAssistGPS;
import vdcs.util.utilCommon;

public class LocationActivity extends AppActivityi implements View.OnClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Button mLocation_Button;
	private EditText mLocation_EditText;
	private PoiSearch mPoiSearch;
	private BitmapDescriptor bitmap;
	/**
	 * Receives the periodic fixes from the location client registered in initBDMap.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared on the first fix, so the camera is centred only once; later fixes only move the
	 * my-location dot.
	 */
	boolean isFirstLoc = true;
	/**
	 * Current chosen coordinate; a zero in either one is treated as "no coordinate" by initDatas
	 * and by the first fix.
	 */
	double lat = 0;
	double lng = 0;
	LocationClient mLocClient;
	GeoCoder geoCoder;
	/**
	 * Values read from the incoming bundle; action, id and remark are passed through unchanged to
	 * the save bundle, and stay null when the bundle had no action.
	 */
	String addressString, latString, lngString, action,idString,remarkString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The search client and its listener must exist before the search button can be tapped.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
		// initView must run first: it seeds lat/lng from the GPS helper and finds the edit box
		// that initDatas writes into.
		initView();
		initDatas();
		AppAssistGPS.monitor(this);
	}

	public void initDatas() {
		LatLng point;
		if (lat != 0 && lng != 0) {
			point = new LatLng(lat, lng);
		}
		// With no incoming address, the pin starts at the GPS helper's fix, and lat/lng keep the
		// values initView copied from the same helper.
		if (ctl.bundle.getString("adress") == null || ctl.bundle.getString("adress").equals("")) {
			point = new LatLng(AppAssistGPS.getLat(), AppAssistGPS.getLng());
		} else {
			addressString = ctl.bundle.getString("adress");
			latString = ctl.bundle.getString("lat");
			lngString = ctl.bundle.getString("lng");
			// Example: lat "31.2" and lng "121.4" place the pin at (31.2, 121.4); a zero in either
			// falls into the GPS branch below.
			lat = utilCommon.toNum(latString);
			lng = utilCommon.toNum(lngString);
			System.out.println(ctl.bundle.getString("action"));
			// Only a non-empty action brings id and remark along; otherwise all three stay null
			// and save sends nulls for them.
			if (ctl.bundle.getString("action") != null && !ctl.bundle.getString("action").equals("")) {
				action = ctl.bundle.getString("action");
				idString = ctl.bundle.getString("id");
				remarkString = ctl.bundle.getString("remark");
			}
			mLocation_EditText.setText(addressString);
			// An address with a zero or unparsable coordinate uses the GPS fix for the pin and for
			// the lat/lng that save sends.
			if (lat != 0 && lng != 0) {
				point = new LatLng(lat, lng);
			} else {
				lat = AppAssistGPS.getLat();
				lng = AppAssistGPS.getLng();
				point = new LatLng(lat, lng);
			}
		}
		initBDMap(point);
	}

	public void initView() {
		lat = AppAssistGPS.getLat();
		lng = AppAssistGPS.getLng();
		ctl.headbar.backDisplay(true);
		ctl.headbar.setTitle("位置设置");
		ctl.headbar.backBind();
		ctl.headbar.setInfo("保存");
		//传递位置到页面
		ctl.headbar.infoClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh bundle replaces the incoming one, so only these six keys reach the next
				// screen.
				ctl.bundle = new Bundle();
				ctl.bundle.putString("lat", String.valueOf(lat));
				ctl.bundle.putString("lng", String.valueOf(lng));
				ctl.bundle.putString("address", mLocation_EditText.getText().toString());
				ctl.bundle.putString("action",action);
				ctl.bundle.putString("remark",remarkString);
                ctl.bundle.putString("id",idString);
				go(CreateAddressActivity.class, true);
			}
		});
		mLocation_EditText = (EditText) findViewById(R.id.my_location_edit);
		mLocation_Button = (Button) findViewById(R.id.my_location_btn);
		mLocation_Button.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_location_btn:
			// Searches by the typed keyword in a fixed city, from the first page.
			citySearch(0);
			break;
		default:
			break;
		}
	}

	OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result) {
			// A null result or a not-found code shows a toast; any other error code besides
			// NO_ERROR shows nothing.
			if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				Toast.makeText(LocationActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Clearing also removes the draggable pin, so after a search only the POI markers
				// remain.
				mBaiduMap.clear();
				// 创建PoiOverlay对象
				MyPoiOverlay poiOverlay = new MyPoiOverlay(mBaiduMap);
				// 设置Poi检索数据
				poiOverlay.setData(result);
				// 将poiOverlay添加至地图并缩放至合适的视野
				mBaiduMap.setOnMarkerClickListener(poiOverlay);
				poiOverlay.addToMap();
				poiOverlay.zoomToSpan();

				int totalPage = result.getTotalPageNum();
				Toast.makeText(LocationActivity.this, "总共查到" + result.getTotalPoiNum() + "个兴趣点, 分为"
						+ totalPage + "页", Toast.LENGTH_SHORT).show();
			}
		}

		public void onGetPoiDetailResult(PoiDetailResult result) {
			if (result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(LocationActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			} else {
				// The address and name are joined with no separator, and the POI's coordinates
				// become the saved lat/lng without moving any pin.
				mLocation_EditText.setText(result.getAddress() + result.getName());
				lat = result.getLocation().latitude;
				lng = result.getLocation().longitude;
			}
		}
	};

	/**
	 * Turns a tap on a POI marker into a detail search by that POI's uid; the answer arrives in
	 * onGetPoiDetailResult.
	 */
	class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// The index is a position in the list of the result that was passed to setData.
			PoiInfo poiInfo = getPoiResult().getAllPoi().get(index);
			mPoiSearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poiInfo.uid));
			return true;
		}
	}

	private void citySearch(int page) {
		PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
		citySearchOption.city("上海");
		citySearchOption.keyword(mLocation_EditText.getText().toString());
		// Fifteen results per page; onClick asks for page 0.
		citySearchOption.pageCapacity(15);
		citySearchOption.pageNum(page);
		mPoiSearch.searchInCity(citySearchOption);
	}

	private void boundSearch(int page) {
		PoiBoundSearchOption boundSearchOption = new PoiBoundSearchOption();
		// A box of 0.02 degrees latitude by 0.024 longitude centred on lat/lng; for (31.2, 121.4)
		// the corners are (31.19, 121.388) and (31.21, 121.412).
		LatLng southwest = new LatLng(lat - 0.01, lng - 0.012);// 西南
		LatLng northeast = new LatLng(lat + 0.01, lng + 0.012);// 东北
		LatLngBounds bounds = new LatLngBounds.Builder().include(southwest).include(northeast).build();

		boundSearchOption.bound(bounds);
		boundSearchOption.keyword(mLocation_EditText.getText().toString());
		boundSearchOption.pageNum(page);
		mPoiSearch.searchInBound(boundSearchOption);
	}

	private void nearbySearch(int page) {
		PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
		// Searches within 1000 m of the current lat/lng rather than a box.
		nearbySearchOption.location(new LatLng(lat, lng));
		nearbySearchOption.keyword(mLocation_EditText.getText().toString());
		nearbySearchOption.radius(1000);// 检索半径，单位是米
		nearbySearchOption.pageNum(page);
		mPoiSearch.searchNearby(nearbySearchOption);// 发起附近检索请求
	}

	// 初始化百度地图
	public void initBDMap(LatLng point) {
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes come in bd09ll, the map's own coordinate type, and repeat every 1000 ms.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pin);
		// The pin is draggable; the drag listener below reads its drop position.
		OverlayOptions options = new MarkerOptions().position(point).icon(bitmap).draggable(true).title("拖动设置位置");
		mBaiduMap.addOverlay(options);

		geoCoder = GeoCoder.newInstance();
		ReverseGeoCodeOption op = new ReverseGeoCodeOption();
		// Geocodes lat/lng, which match point in each branch of initDatas; the result replaces the
		// edit box text, including an address that came in the bundle.
		op.location(new LatLng(lat, lng));
		geoCoder.reverseGeoCode(op);
		geoCoder.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);
		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDragStart(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// The dropped position becomes the saved coordinate before the geocode answer
				// arrives.
				lat = marker.getPosition().latitude;
				lng = marker.getPosition().longitude;
				// Clearing and redrawing the pin also removes any POI markers left by a search.
				mBaiduMap.clear();
				LatLng point = new LatLng(lat, lng);
				OverlayOptions options = new MarkerOptions().position(point).icon(bitmap).draggable(true);
				mBaiduMap.addOverlay(options);
				// Each drop starts a new reverse geocode on the same coder, whose address
				// overwrites the edit box.
				ReverseGeoCodeOption op = new ReverseGeoCodeOption();
				op.location(marker.getPosition());
				geoCoder.reverseGeoCode(op);
				geoCoder.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);
			}

			@Override
			public void onMarkerDrag(Marker marker) {
			}
		});
	}

	OnGetGeoCoderResultListener onGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			mLocation_EditText.setText(result.getAddress());

		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}
	};

	@Override
	public int getLayoutID() {
		return R.layout.my_location;
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is set to null in onDestroy, so fixes arriving after that are dropped.
			if (location == null || mMapView == null)
				return;
			// The direction is a constant 100, not taken from the fix.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				// A chosen nonzero lat/lng wins over the fix for the first centring.
				if (lat != 0 && lng != 0) {
					ll = new LatLng(lat, lng);
				}
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		// The map view follows the activity's pause and resume.
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Locating, searching and geocoding end with the screen.
		if (mLocClient != null) {
			mLocClient.stop();
			geoCoder.destroy();
		}
		mPoiSearch.destroy();
		if (mMapView != null) {
			// The my-location layer is switched off before the map view is destroyed and its
			// reference dropped.
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}
}
