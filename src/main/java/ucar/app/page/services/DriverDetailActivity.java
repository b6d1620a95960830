/*
 * Shows a driver's web page with a favorite toggle in the header. onCreate finds btn_more before
 * calling setView_ and checkCollected, since both use it. setView_ shows the not-collected icon
 * and binds the click. checkCollected asks the account.fav API whether the driverId extra is
 * already a favorite, only when a sid exists. A tap without a sid goes to login; otherwise collect
 * or CancelFav runs according to isCollected. Only success callbacks change isCollected and the
 * icon.
 */
package ucar.app.page.services;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ucar.app.R;

import vdcs.app.AppActivityWeb;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class DriverDetailActivity extends AppActivityWeb {
    ImageView btn_more;

    /**
     * Starts false and changes only in the success callbacks of collect, CancelFav and
     * checkCollected.
     */
    Boolean isCollected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        btn_more = (ImageView) ctl.headbar.find("headbar_more");
        setView_();
        checkCollected();
    }

    public void setView_() {

        btn_more.setImageDrawable(getResources().getDrawable(
                R.drawable.decollect));

        btn_more.setVisibility(View.VISIBLE);
        btn_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty sid is treated as logged out, so the user is sent to login instead of
                // sending a request.
                if ("".equals(ua.get("sid"))) {

                    go("login");
                } else {
                    if (!isCollected) {
                        collect();
                    } else if (isCollected) {
                        CancelFav();
                    }

                }

            }
        });
    }

    public void collect() {
        // The account.fav API is told what to do by action: create here, cancel in CancelFav,
        // check in checkCollected, always with module driver and the driverId extra as rootid.
        AppRequest areq = this.requestAPI("account.fav");
        areq.pushVar("module", "driver");
        areq.pushVar("rootid", getIntent().getStringExtra("driverId"));
        areq.pushVar("action", "create");

        areq.request(new AppResponse.ListenerJ() {

            @Override
            public void onSucceed(AppDataI dataObj) {

                isCollected = true;
                btn_more.setImageDrawable(getResources().getDrawable(
                        R.drawable.collected));
                tips("收藏成功");
            }

            @Override
            public void onError() {
                tips("请检查网络");
            }

            @Override
            public void onFailed(AppDataI dataObj) {
                // A server-side failure shows the response's message as the tip, and the flag and
                // icon stay not collected.
                tips(dataObj.get("message"));

            }
        });
    }

    private void CancelFav() {
        AppRequest areq = requestAPI("account.fav");
        areq.pushVar("module", "driver");
        areq.pushVar("rootid", getIntent().getStringExtra("driverId"));
        areq.pushVar("action", "cancel");

        // Only success is handled, so after a failed cancel isCollected stays true and the
        // collected icon remains.
        areq.request(new AppResponse.ListenerSucceed() {

            @Override
            public void onSucceed(AppDataI dataObj) {
                tips("取消成功！");
                isCollected = false;
                btn_more.setImageDrawable(getResources().getDrawable(
                        R.drawable.decollect));
            }
        });
    }

    public void checkCollected() {
        if (!"".equals(ua.get("sid"))) {
            AppRequest areq = this.requestAPI("account.fav");
            areq.pushVar("action", "check");
            areq.pushVar("rootid", getIntent().getStringExtra("driverId"));
            areq.pushVar("module", "driver");
            areq.request(new AppResponse.ListenerJ() {

                @Override
                public void onError() {
                    tips("请检查网络");
                }

                // A failed check leaves the flag false and the not-collected icon that setView_
                // set.
                @Override
                public void onFailed(AppDataI dataObj) {

                }

                @Override
                public void onSucceed(AppDataI dataObj) {

                    btn_more.setImageDrawable(getResources().getDrawable(
                            R.drawable.collected));

                    isCollected = true;
                }
            });
        }
    }
}
