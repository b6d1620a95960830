/*
 * Shows car entries in a list, where an entry whose name is a single character acts as a letter
 * section header and any longer name shows a brand row with a logo and the name. Rows are inflated
 * once, and their child views are kept in a ViewHolder stored as the view's tag, so recycled rows
 * skip the lookups.
 */
package ucar.app.page.my.car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ucar.app.R;
import ucar.app.model.Car;
import ucar.app.widget.imageView.RoundedImageView;

import vdcs.app.AppCommon;

/**
 * The lint suppression covers the parentless inflate in getView.
 */
@SuppressLint("InflateParams")
public class AdapterCarBrand extends BaseAdapter {

    private Activity activity;

    private RequestQueue queue;

    private List<Car> list;

    int portraitSize = 300;

    public AdapterCarBrand(Activity activity, List<Car> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The count, the items and the ids all come straight from the list passed in, and each id
        // is simply the position.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up only when there is no recycled view.
        // Otherwise the holder is taken back from the tag set below.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_car_brand, null);
            holder = new ViewHolder();

            holder.letterLL = (LinearLayout) convertView.findViewById(R.id.letter_LL);
            holder.letterTV = (TextView) convertView.findViewById(R.id.letter_TV);

            holder.carnameTV = (TextView) convertView.findViewById(R.id.car_name_tv);
            holder.carbandLL = (LinearLayout) convertView.findViewById(R.id.carbrand_ll);

            holder.carlogoImg = (RoundedImageView) convertView.findViewById(R.id.car_logo_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A position past the end of the list, or a null car, returns the row without rebinding
        // it.
        if (position < list.size()) {
            final Car car = list.get(position);
            if (car != null) {
                // A name of length 1, such as "B", shows only the letter row, while "BMW" shows
                // only the brand row. Both visibilities are set each time because a recycled row
                // may still carry the other layout.
                if (car.getName().length() == 1) {
                    holder.carbandLL.setVisibility(View.GONE);
                    holder.letterLL.setVisibility(View.VISIBLE);
                    holder.letterTV.setText(car.getName());
                } else {
                    holder.carbandLL.setVisibility(View.VISIBLE);
                    holder.letterLL.setVisibility(View.GONE);
                    //设置头像
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // The default avatar drawable shows while loading and on failure, and the
                    // loaded logos are cached both in memory and on disc.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showStubImage(R.drawable.ua_avatar_default)
                            .showImageOnFail(R.drawable.ua_avatar_default)
                            .cacheOnDisc(true).cacheInMemory(true).build();
                    // The logo value goes through AppCommon.url before it is loaded into the
                    // rounded image.
                    imageLoader.displayImage(AppCommon.url(null, car.getLogo()), holder.carlogoImg, options);
                    if (car.getName() != null) {
                        holder.carnameTV.setText(car.getName());
                    }
                }
            }
        }
        return convertView;
    }


    private static class ViewHolder {
        LinearLayout carbandLL, letterLL;
        TextView carnameTV, letterTV;
        RoundedImageView carlogoImg;
    }

}
