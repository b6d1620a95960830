/*
 * Shows the user's orders on five tabs (all, unpaid, unconsumed, unappraised, refund) over a
 * ViewPager whose pages come from DataAdapter. Tab taps and page swipes both end in
 * ChangeTabsStatus, so the highlighted tab and the visible page always move together. Tab flags
 * run from 1 to 5 and pager indexes from 0 to 4, so each conversion adds or subtracts one.
 * initView must run before clickView, because the page listener is attached to the ViewPager that
 * initView looks up.
 */
package ucar.app.page.my.order;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import ucar.app.R;

import vdcs.app.AppPageFragmentActivity;

public class OrderFragmentActivity extends AppPageFragmentActivity{
	/**
	 * Each tab is a pair: a TextView label and a View whose background ChangeTabsStatus switches
	 * between white and blue.
	 */
	private TextView tv_myorder_all;
	private View view_myorder_all;
	private TextView tv_myorder_unpayed;
	private View view_myorder_unpayed;
	private TextView tv_myorder_unconsumed;
	private View view_myorder_unconsumed;
	private TextView tv_myorder_unappraised;
	private View view_myorder_unappraised;
	private TextView tv_myorder_refund;
	private View view_myorder_refund;
	private ViewPager viewPager_myorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Runs after initView because it uses viewPager_myorder, which is null until initView has
		// found it.
		clickView();
	}
	@Override
	public int getLayoutID() {
		return R.layout.my_order;
	}

	private void initView() {
		ctl.headbar.backDisplay(true);		
		ctl.headbar.setTitle("我的订单");
		ctl.headbar.backBind();		

		tv_myorder_all   	= (TextView) findViewById(R.id.tv_myorder_all);
		view_myorder_all 	= findViewById(R.id.view_myorder_all);
		tv_myorder_unpayed 		= (TextView) findViewById(R.id.tv_myorder_unpayed);
		view_myorder_unpayed 	= findViewById(R.id.view_myorder_unpayed);
		tv_myorder_unconsumed 	= (TextView) findViewById(R.id.tv_myorder_unconsumed);
		view_myorder_unconsumed = findViewById(R.id.view_myorder_unconsumed);
		tv_myorder_unappraised 	= (TextView) findViewById(R.id.tv_myorder_unappraised);
		view_myorder_unappraised= findViewById(R.id.view_myorder_unappraised);
		tv_myorder_refund 		= (TextView) findViewById(R.id.tv_myorder_refund);
		view_myorder_refund 	= findViewById(R.id.view_myorder_refund);

		viewPager_myorder    = (ViewPager) findViewById(R.id.viewPager_myorder);
		DataAdapter data_adapter = new DataAdapter(getSupportFragmentManager());
		viewPager_myorder.setAdapter(data_adapter);
		// A limit of 4 keeps four pages on each side of the current one, so with five pages none
		// of them is torn down when switching tabs.
		viewPager_myorder.setOffscreenPageLimit(4);// 缓冲tab数
		// Starts on the "all" tab, which also moves the pager to page 0.
		ChangeTabsStatus(1);
	}
	
	public void clickView() {
		// The tabs reach click(View); OrderActivity shares the layout without it.
		View.OnClickListener tab = new View.OnClickListener() {
			public void onClick(View v) {
				click(v);
			}
		};
		for (int id : new int[]{R.id.rl_myorder_all, R.id.rl_myorder_unpayed, R.id.rl_myorder_unconsumed, R.id.rl_myorder_unappraised, R.id.rl_myorder_refund}) {
			findViewById(id).setOnClickListener(tab);
		}
		viewPager_myorder.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				// Converts the 0-based page index to a 1-based tab flag; swiping to page 2 selects
				// flag 3, the unconsumed tab.
				ChangeTabsStatus(position + 1);
			}
		});
	}
	
	/**
	 * Maps each tab's row layout id to its flag; an unrecognised id falls back to flag 1.
	 */
	public void click(View v){
		switch (v.getId()) {
		case R.id.rl_myorder_all: 
			ChangeTabsStatus(1);
			break;
		case R.id.rl_myorder_unpayed: 
			ChangeTabsStatus(2);
			break;
		case R.id.rl_myorder_unconsumed: 
			ChangeTabsStatus(3);
			break;
		case R.id.rl_myorder_unappraised: 
			ChangeTabsStatus(4);
			break;
		case R.id.rl_myorder_refund: 
			ChangeTabsStatus(5);
			break;
		default:
			ChangeTabsStatus(1);
			break;
		}
	}

	/**
	 * Resets all five tabs to gray text on a white bar first, so only the chosen one ends up blue.
	 * For example, flag 3 turns the unconsumed tab blue and shows page 2.
	 */
	public void ChangeTabsStatus(int flag) {
		tv_myorder_all.setTextColor(getResources().getColor(R.color.gray));
		view_myorder_all.setBackgroundColor(getResources().getColor(R.color.white));
		tv_myorder_unpayed.setTextColor(getResources().getColor(R.color.gray));
		view_myorder_unpayed.setBackgroundColor(getResources().getColor(R.color.white));
		tv_myorder_unconsumed.setTextColor(getResources().getColor(R.color.gray));
		view_myorder_unconsumed.setBackgroundColor(getResources().getColor(R.color.white));
		tv_myorder_unappraised.setTextColor(getResources().getColor(R.color.gray));
		view_myorder_unappraised.setBackgroundColor(getResources().getColor(R.color.white));
		tv_myorder_refund.setTextColor(getResources().getColor(R.color.gray));
		view_myorder_refund.setBackgroundColor(getResources().getColor(R.color.white));
		
		switch (flag) {
		case 1:
			tv_myorder_all.setTextColor(getResources().getColor(R.color.blue));
			view_myorder_all.setBackgroundColor(getResources().getColor(R.color.blue));
			viewPager_myorder.setCurrentItem(0);
			break;
		case 2:
			tv_myorder_unpayed.setTextColor(getResources().getColor(R.color.blue));
			view_myorder_unpayed.setBackgroundColor(getResources().getColor(R.color.blue));
			viewPager_myorder.setCurrentItem(1);
			break;
		case 3:
			tv_myorder_unconsumed.setTextColor(getResources().getColor(R.color.blue));
			view_myorder_unconsumed.setBackgroundColor(getResources().getColor(R.color.blue));
			viewPager_myorder.setCurrentItem(2);
			break;
		case 4:
			tv_myorder_unappraised.setTextColor(getResources().getColor(R.color.blue));
			view_myorder_unappraised.setBackgroundColor(getResources().getColor(R.color.blue));
			viewPager_myorder.setCurrentItem(3);
			break;
		case 5:
			tv_myorder_refund.setTextColor(getResources().getColor(R.color.blue));
			view_myorder_refund.setBackgroundColor(getResources().getColor(R.color.blue));
			viewPager_myorder.setCurrentItem(4);
			break;
		// A flag outside 1 to 5 leaves every tab gray and does not move the pager.
		default:
			break;
		}

	}
}
