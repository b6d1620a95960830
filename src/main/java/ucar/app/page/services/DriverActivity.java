/*
 * Shows a paged list of drivers from the driver/query API and lets the user pick one. The device
 * position is sent only when both coordinates are positive. initData fetches the page held in
 * page, then creates the adapter, replaces its rows or appends to them depending on loadMore.
 * onRefresh resets page and onLoadMore advances it, so the three methods share page, pagetotal and
 * loadMore. Tapping a row marks it and passes the driver's fields through ctl.bundle to
 * ServicesAgentBuyActivity. Tapping an avatar opens DriverDetailActivity. The header info button
 * stores servicetype "0" and goes to ServicesBuyActivity.
 */
package ucar.app.page.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import ucar.app.App;
import ucar.app.R;
import ucar.app.widget.imageView.RoundedImageView;

import vdcs.app.AppActivityi;
import vdcs.app.AppAdapterJ;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppAssistGPS;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class DriverActivity extends AppActivityi implements
        android.view.View.OnClickListener, XListView.IXListViewListener {
    View topbar;

    ImageButton back;
    TextView title;

    XListView mListview;
    MyAdapter adapter;

    ImageButton ib;

    // 追加内容相关变量
    private int page = 1;
    /**
     * page is the page to request and is overwritten by the server's page on each success. listnum
     * is the page size sent with every request and also passed to checkListViewCanLoadMore.
     */
    private int rows;
    private int pagetotal;
    private int total;
    private int listnum = 10;
    /**
     * When true, the next response is appended to the adapter instead of replacing it. It is set
     * after a page when more pages remain, and cleared by onRefresh or when onLoadMore runs past
     * the last page.
     */
    private boolean loadMore = false;
    /**
     * Absolute list position of the selected row, header included, with -1 meaning none. It
     * persists across scrolling so renderView can repaint the indicator on recycled rows.
     */
    private int lastSelectedIndex = -1;
    TextView textView;
    utilJSONArray arr;
    SharedPreferences servicetype;
    XListView driverList;
    private MyOnclickListener myOnclickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();

    }

    @Override
    public int getLayoutID() {
        return R.layout.drivers;
    }

    private void initView() {

        ctl.headbar.backDisplay(true);
        ctl.headbar.setTitle("找司机");
        ctl.headbar.backBind();
        ctl.headbar.setInfo("自己去");

        ctl.headbar.infoClick(this);
        mListview = (XListView) findViewById(R.id.driverlist);
        // Both pull gestures start off. Refresh is enabled after the first successful load, and
        // load-more only when the server reports further pages.
        mListview.setPullLoadEnable(false);
        mListview.setPullRefreshEnable(false);
        mListview.setXListViewListener(this);
        myOnclickListener = new MyOnclickListener();
        // adapter is still null here; the first successful initData response creates it and sets
        // it on the list.
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the list header, so drivers start at 1 and the data item is
                // position - 1. Tapping the first driver gives position 1 and item 0.
                if (position >= 1) {
                    // 上一次选中的，现在要取消的Item
                    View oldItem = mListview.getChildAt(lastSelectedIndex
                            - mListview.getFirstVisiblePosition());
                    ImageView iv;
                    if (oldItem != null) {
                        iv = (ImageView) oldItem.findViewById(R.id.selected);
                        iv.setImageDrawable(getResources().getDrawable(
                                R.drawable.notselected));
                    }

                    // 将当前Item的选择指针指向该Item
                    lastSelectedIndex = position;
                    // 获取当前需要选中的Item
                    View newItem = mListview.getChildAt(lastSelectedIndex
                            - mListview.getFirstVisiblePosition());

                    if (newItem != null) {
                        iv = (ImageView) newItem.findViewById(R.id.selected);
                        iv.setImageDrawable(getResources().getDrawable(
                                R.drawable.selected));
                    }

                    // 点击返回司机数据
                    utilJSONObject object = adapter.getItem(position - 1);
                    // The chosen driver's uid, mobile, price and name go into the shared
                    // ctl.bundle. serviceid is read back from the same bundle and stored again
                    // unchanged.
                    String uid = object.getString("uid");
                    String mobile = object.getString("mobile");
                    String money = object.getString("price");
                    ctl.bundle.putString("driveruid", uid);
                    ctl.bundle.putString("mobile", mobile);
                    ctl.bundle.putString("money", money);
                    ctl.bundle
                            .putString("serviceid", ctl.bundle.getString("serviceid"));
                    ctl.bundle.putString("drivername", object.getString("names"));
                    go(ServicesAgentBuyActivity.class);
                }
            }
        });
    }


    public void initData() {
        AppRequest areq = this.requestAPI("driver/query");

        // Location is sent only when both values are greater than zero, so a zero or any negative
        // latitude or longitude leaves the query without position.
        if (AppAssistGPS.getLat() > 0 && AppAssistGPS.getLng() > 0) {

            areq.pushVar("lat", AppAssistGPS.getLat());
            areq.pushVar("lng", AppAssistGPS.getLng());
        }
        // Refresh stays disabled while the request is in flight and is re-enabled in onSucceed.
        mListview.setPullRefreshEnable(false);
        areq.pushVar("page", page);
        areq.pushVar("listnum", listnum);
        areq.request(new AppResponse.ListenerSucceed() {

            @Override
            public void onSucceed(AppDataI dataObj) {

                int count = (int) dataObj.getInt("rows");

                // Paging numbers are parsed from the response strings; a missing or non-numeric
                // value makes Integer.valueOf throw inside this callback.
                page = Integer.valueOf(dataObj.getString("page"));
                rows = Integer.valueOf(dataObj.getString("rows"));
                total = Integer.valueOf(dataObj.getString("total"));
                pagetotal = Integer.valueOf(dataObj.getString("pagetotal"));

                mListview.checkListViewCanLoadMore(count, listnum);

                arr = (utilJSONArray) dataObj.queryTableList();

                // While loading more, rows are appended. After a refresh with an existing adapter,
                // rows replace the old data. On the very first load the adapter is created and
                // attached to the list.
                if (loadMore && adapter != null) {
                    adapter.additems(arr);
                } else if (adapter != null) {
                    adapter.setData(arr);
                } else {
                    adapter = new MyAdapter(arr, getActivity(),
                            R.layout.item_driver);
                    mListview.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                mListview.invalidate();
                mListview.requestLayout();
                mListview.setPullRefreshEnable(true);
                // Example: page 1 of pagetotal 3 sets loadMore and enables pull-load, so the next
                // onLoadMore fetches page 2 and appends it. Nothing here switches load-more off;
                // onLoadMore does that once it passes the last page.
                if (pagetotal > page) {
                    loadMore = true;
                    mListview.setPullLoadEnable(true);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.headbar_info:
                // 自己去
                servicetype = getSharedPreferences("servicetype", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = servicetype.edit();
                editor.putString("servicetype", "0");
                editor.commit();

                go(ServicesBuyActivity.class, true);

                break;
        }
    }

    @Override
    public void onRefresh() {
        // Starting from page 1 with loadMore off makes the next response replace the list.
        // stopRefresh runs right after the request is sent, not when the response arrives.
        page = 1;
        loadMore = false;
        initData();
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd    HH:mm:ss");
        String date = sDateFormat.format(new Date());
        mListview.setRefreshTime(date);
        mListview.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // page is incremented before the check. With pagetotal 2 and page 2, page becomes 3 and
        // exceeds pagetotal, so load-more is switched off with a no-more tip instead of a request.
        page++;
        if (pagetotal < page) {
            loadMore = false;
            mListview.setPullLoadEnable(false);
            tips(getActivity().getResources().getString(R.string.list_nomore));
        } else {

            initData();
        }
        mListview.stopLoadMore();
    }

    public class MyAdapter extends AppAdapterJ {

        public MyAdapter(utilJSONArray objs, Context context, int layout) {
            super(objs, context, layout);
        }

        @Override
        public View renderView(int position, View convertView, ViewGroup parent,
                               utilJSONObject obj) {

            // A new holder is built on every call and never stored on the view, so the row's
            // children are looked up each time. convertView must be non-null and contain these
            // ids.
            ViewHolder holder = new ViewHolder();

            String pic = obj.getString("avatar");

            String imageurl = App.apiURL("", pic);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.driveage = (TextView) convertView.findViewById(R.id.driveage);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.iv_selected = (ImageView) convertView
                    .findViewById(R.id.selected);

            holder.name.setText(obj.getString("names"));
            holder.driveage.setText("驾龄:" + obj.getString("driving") + "年");
            holder.distance.setText(obj.getString("distances"));
            holder.avator = (RoundedImageView) convertView.findViewById(R.id.avatar);
            holder.avator.setClickable(true);
            // The uid stored as the avatar's tag is what MyOnclickListener reads to open that
            // driver's detail page.
            holder.avator.setTag(obj.getString("uid"));
            holder.avator.setOnClickListener(myOnclickListener);


            ImageLoader imageLoader = ImageLoader.getInstance();
            // A pending or failed avatar shows ua_avatar; loaded images are kept in memory and on
            // disk by the loader.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.ua_avatar)
                    .showImageOnFail(R.drawable.ua_avatar)
                    .cacheInMemory(true).cacheOnDisc(true).build();
            imageLoader.displayImage(imageurl, holder.avator, options);

            // lastSelectedIndex counts the header row; position is the adapter row.
            if (lastSelectedIndex == position + 1) {
                holder.iv_selected.setImageDrawable(getResources().getDrawable(
                        R.drawable.selected));
            } else {
                holder.iv_selected.setImageDrawable(getResources().getDrawable(
                        R.drawable.notselected));
            }

            return convertView;
        }

        class ViewHolder {
            RoundedImageView avator;
            TextView name;
            TextView driveage;
            TextView distance;

            ImageView iv_selected;
        }


    }

    class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag set in renderView is the driver uid. It is forwarded as driverId, which
            // DriverDetailActivity sends in its favorite requests, and also inside the url query.
            String uid = (String) v.getTag();

            Intent intent = new Intent(DriverActivity.this, DriverDetailActivity.class);
            intent.putExtra("driverId", uid);
            intent.putExtra("title", "司机详情");
            intent.putExtra("url", "driver/info.html?uid=" + uid);
            startActivity(intent);
        }
    }
}
