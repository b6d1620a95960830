/*
 * Lists the user's cars, which come one page at a time from the "car.manage" API with action
 * "list", using the page and listnum kept by the base list activity. Each successful parse fills
 * or extends AdapterCar and sets the row listeners. A tap opens CarDetailActivity with the row's
 * carno. A long press stores the position in selectPos and shows a confirm dialog. Choosing button
 * 1 there posts action "remove" for that carno and, on success, drops the row locally. List
 * positions run one above adapter indexes, so position 1 is the first car.
 */
package ucar.app.page.my.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ucar.app.R;
import ucar.app.widget.imageView.RoundedImageView;

import vdcs.app.AppAdapterJ;
import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.AppXlistActivity;
import vdcs.app.ui.UIAlertDialog;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class CarActivity extends AppXlistActivity implements UIAlertDialog.AlerDialogButtonClick {
    AdapterCar adapter;
    utilJSONArray arr;

    XListView listView;

    TextView title;
    ImageButton back;
    TextView textView;
    ImageButton ib;
    /**
     * This is the list position of the long-pressed row, and it is read later when the dialog
     * answers.
     */
    int selectPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate so that it is already in place when the base
        // class's creation runs.
        loadListOnCreat = false;
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutID() {
        return R.layout.my_car;
    }

    private void initViews() {

        ctl.headbar.setTitle("我的爱车");

        ctl.headbar.backDisplay(true);
        ctl.headbar.backBind();
        // The info button opens my.car.CarCreateActivity and passes close=true as extra data.
        ctl.headbar.setInfo("添加爱车");
        ctl.headbar.infoClick("my.car.CarCreateActivity");
        ctl.headbar.infoData("close", "true");
    }

    @Override
    public String getApiname() {
        return "car.manage";
    }

    @Override
    public String getTemplateKey() {
        return null;
    }

    @Override
    public void requestFilter(AppRequest areq) {
        // Every list request sends the current page and page size, which the base class keeps, so
        // loading more asks for the next page.
        areq.pushVar("action", "list");
        areq.pushVar("page", page);
        areq.pushVar("listnum", listnum);
    }

    @Override
    public void setmXlistView() {
        mXListView = (XListView) findViewById(R.id.lv_mycar);
    }

    @Override
    public void parse_succeed(AppDataI dataObj) {

        // A null table leaves any existing adapter untouched and only shows the list_none tip.
        arr = (utilJSONArray) dataObj.queryTableList();

        if (arr == null) {
            tips(getActivity().getResources().getString(R.string.list_none));
        } else {
            // There are three cases. Loading more with an adapter appends the rows. A fresh load
            // with an adapter replaces the rows. The first load creates the adapter with the
            // item_break layout and attaches it.
            if (loadMore && adapter != null) {
                adapter.additems(arr);
            } else if (adapter != null) {
                adapter.setData(arr);
            } else {
                adapter = new AdapterCar(arr, getActivity(), R.layout.item_break);
                mXListView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            mXListView.invalidate();
            mXListView.requestLayout();
            // The listeners are set again on every successful parse, and each new one replaces the
            // previous one.
            mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Subtracting 1 maps the list position to the adapter row, so tapping position
                    // 3 opens the third car, which is adapter item 2.
                    String carno = adapter.getItem(position - 1).getString("carno");
                    Intent intent = new Intent(getActivity(), CarDetailActivity.class);
                    intent.putExtra("carno", carno);
                    startActivity(intent);
                }
            });

            mXListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                //长按删除车辆信息
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is ignored because it holds no car. Returning true consumes the
                    // long press, so no tap follows it.
                    if (position >= 1) {
                        selectPos = position;
                        UIAlertDialog uiAlertDialog = new UIAlertDialog(getActivity(), "删除该爱车信息吗？");
                        uiAlertDialog.isNeedInterface = true;
                        uiAlertDialog.showAlertDialog();
                    }
                    return true;
                }
            });

        }
    }

    @Override
    public void alerDialogButtonClickEvent(int i) {
        // Only button 1 acts, and any other value leaves the list alone.
        switch (i) {
            case 1:
                if (selectPos >= 1) {
                    AppRequest areq = requestAPI("car.manage");
                    // The carno is read from the adapter when the dialog answers, using the stored
                    // position minus one.
                    areq.pushVar("carno", adapter.getItem(selectPos - 1).getString("carno"));
                    areq.pushVar("action", "remove");
                    areq.request(new AppResponse.ListenerSucceed() {
                        @Override
                        public void onSucceed(AppDataI dataObj) {
                            tips("删除成功！");
                            // The local row is dropped from the adapter's rows (every loaded page)
                            // only after the server reports success, so the list matches without
                            // a reload.
                            adapter.getData().remove(selectPos - 1);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
        }

    }

    //自定义车辆列表适配器
    public class AdapterCar extends AppAdapterJ {

        /**
         * This adapter binds one JSON object per row into the layout given here.
         */
        public AdapterCar(utilJSONArray objs, Context context, int layout) {
            super(objs, context, layout);
        }

        @Override
        public View renderView(int position, View convertView, ViewGroup parent, utilJSONObject obj) {
            ViewHolder holder = new ViewHolder();
            holder.cartype = (TextView) convertView.findViewById(R.id.tv_breakcarstyle);
            holder.carnum = (TextView) convertView.findViewById(R.id.tv_breakcarnum);
            holder.avatar = (RoundedImageView) convertView.findViewById(R.id.iv_break);
            String avatar_url = obj.getString("logo");
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(CarActivity.this.getActivity()));
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisc(false).cacheInMemory(true).build();
            imageLoader.displayImage(AppCommon.url(null, avatar_url), holder.avatar, options);
            holder.cartype.setText(obj.getString("model"));
            holder.carnum.setText(obj.getString("lp"));
            return convertView;
        }

        class ViewHolder {
            TextView cartype;
            TextView carnum;
            RoundedImageView avatar;
        }
    }


}
