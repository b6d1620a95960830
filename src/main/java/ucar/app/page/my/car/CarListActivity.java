/*
 * Base activity for car lists that adds a side letter index: a vertical bar of letter labels that
 * scrolls the brand list to the touched letter's group. Subclasses fill cars, alphaList,
 * groupStarts and totalListSize and set selectedIndex, then call getDisplayListOnChange. That
 * method builds the labels from cars and installs a touch listener. Each touch stores its position
 * in the static sideIndexX and sideIndexY and calls displayListItem. displayListItem maps the
 * height to a group, shows its letter and scrolls the list with id carbrand_lv.
 */
package ucar.app.page.my.car;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ucar.app.R;
import ucar.app.model.Car;

import vdcs.app.AppActivity;

/**
 * 车选择列表附加功能活动类
 */
@SuppressLint({ "ClickableViewAccessibility", "DefaultLocale" })
public class CarListActivity extends AppActivity {

	protected List<String> alphaList = new ArrayList<String>();
	protected int totalListSize = 0;
	protected List<Car> cars; // 原车列表
	protected int listLocation; // 列表要到达的位置
	protected LinearLayout index_ll;// 索引LinearLayout
	// Each entry is {letter, first index, last index} of a run of equal initials in cars, as built
	// by getListArrayIndex.
	protected ArrayList<Object[]> indexList = null; // 索引值列表
	protected int indexListSize; // 索引值列表集合大小
	protected int sideIndexHeight; // 索引LinearLayout高度
	// Static, so the last touch position is shared by every instance of this class and its
	// subclasses.
	protected static float sideIndexX; // 索引值X轴位置
	protected static float sideIndexY; // 索引值Y轴位置
	protected TextView selectedIndex;// 当前选中的索引值
	protected List<Integer> groupStarts = new ArrayList<Integer>();// 根据索引值处理
	protected View.OnClickListener onClicked = new View.OnClickListener() { // 点击item响应事件

		@Override
		public void onClick(View v) {

		}
	};

	/** 加载布局 **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutID() {
		return R.layout.my_car;
	}

	// 获取展示的列表处理数据位置
	public void displayListItem() {
		// Each index entry gets an equal share of the bar height. Example: a 1000 px bar with 20
		// entries gives 50 px each, so a touch at y = 275 falls in entry 5.
		double pixelPerIndexItem = ((double) sideIndexHeight / (double) indexListSize);
		// 计算当前手指落下的位置所处的索引Item位置
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
		// The result is clamped to 0 .. groupStarts.size() - 1 for touches above or below the bar.
		if (itemPosition < 0) {
			itemPosition = 0;
		} else if (itemPosition >= groupStarts.size()) {
			itemPosition = groupStarts.size() - 1;
		}
		// 选中item展示
		selectedIndex.setText(alphaList.get(itemPosition + 1));
		ListView listView = (ListView) findViewById(R.id.carbrand_lv);
		// Adding itemPosition counts the header rows placed before this group, which gives the
		// header's row in the indexed list.
		listLocation = groupStarts.get(itemPosition) + itemPosition;
		if (listLocation > totalListSize) {
			listLocation = totalListSize;
		}
		listView.setSelection(listLocation);
	}

	// 查找相应索引值
	private ArrayList<Object[]> getListArrayIndex(String[] strArr) {
		ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();
		Object[] tmpIndexItem = null;
		int tmpPos = 0;
		String tmpLetter = "";
		String currentLetter;
		for (int j = 0; j < strArr.length; j++) {
			currentLetter = strArr[j];
			// A change of letter, ignoring case, closes the previous run; the first change, at j =
			// 0, closes an empty placeholder run that is removed below.
			if (!currentLetter.equalsIgnoreCase(tmpLetter)) {
				tmpIndexItem = new Object[3];
				tmpIndexItem[0] = tmpLetter;
				tmpIndexItem[1] = Integer.valueOf(tmpPos - 1);
				tmpIndexItem[2] = Integer.valueOf(j - 1);
				tmpLetter = currentLetter;
				// tmpPos stores the run's start index plus 1, which is why the entries subtract 1.
				tmpPos = j + 1;
				tmpIndexList.add(tmpIndexItem);
			}
		}
		// The last run has no following change, so it is closed here with the array's last index.
		// Example: A, A, B yields the placeholder, [A, 0, 1] and [B, 2, 2], and two entries remain
		// after removal. An empty array leaves only the placeholder, so the result is empty.
		tmpIndexItem = new Object[3];
		tmpIndexItem[0] = tmpLetter;
		tmpIndexItem[1] = Integer.valueOf(tmpPos - 1);
		tmpIndexItem[2] = Integer.valueOf(strArr.length - 1);
		tmpIndexList.add(tmpIndexItem);

		if (tmpIndexList != null && tmpIndexList.size() > 0) {
			tmpIndexList.remove(0);
		}
		return tmpIndexList;
	}

	// 设置索引LinearLayout索引值
	public void getDisplayListOnChange() {
		index_ll = (LinearLayout) findViewById(R.id.index_LL);

		sideIndexHeight = index_ll.getHeight();
		// Before the layout has been measured its height is 0, so the screen height is used
		// instead.
		if (sideIndexHeight == 0) {
			Display display = getWindowManager().getDefaultDisplay();
			sideIndexHeight = display.getHeight();
		}
		index_ll.removeAllViews();
		String[] strArr = new String[cars.size()];
		int j = 0;
		for (Car car : cars) {
			strArr[j++] = car.getPinyin().substring(0, 1);
		}

		indexList = getListArrayIndex(strArr);
		indexListSize = indexList.size();

		// Each label gets about 25 px, and the count is halved until it fits. Example: 26 letters
		// on a 500 px bar allow 20, so 26 halves to 13, delta is 26 / 13 = 2, and every second
		// letter is shown.
		int indexMaxSize = (int) Math.floor(sideIndexHeight / 25);
		int tmpIndexListSize = indexListSize;
		while (tmpIndexListSize > indexMaxSize) {
			tmpIndexListSize = tmpIndexListSize / 2;
		}
		tmpIndexListSize = Math.max(tmpIndexListSize, 1); // 没有索引时不除以0
		// The integer division happens before conversion to double, so delta is a whole number, at
		// least 1 whenever there are entries.
		double delta = indexListSize / tmpIndexListSize;
		String tmpLetter;
		TextView tmpTV;
		// i counts from 1, so (int) i - 1 is the entry index; with no entries, delta is 0 and the
		// loop does not run.
		for (double i = 1; i <= indexListSize; i = i + delta) {
			Object[] tmpIndexItem = indexList.get((int) i - 1);
			tmpLetter = tmpIndexItem[0].toString();
			tmpTV = new TextView(this);
			tmpTV.setText(tmpLetter.toUpperCase());
			tmpTV.setTextColor(getResources().getColor(R.color.font2));
			tmpTV.setTextSize(18f);
			tmpTV.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Equal weights spread the labels evenly over the bar height, matching the equal
			// slices assumed in displayListItem.
			params.weight = 1.0f;
			tmpTV.setLayoutParams(params);
			alphaList.add(tmpLetter);
			index_ll.addView(tmpTV);
		}
		index_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sideIndexX = event.getX();
				sideIndexY = event.getY();
				displayListItem();
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					// The letter overlay is shown only while the finger is down.
					selectedIndex.setText("");
				}
				// Returning false leaves the event to the layout's own touch handling.
				return false;
			}
		});
	}

}
