/*
 * Builds the account settings screen. initViews binds each row to onClick, shows the app version,
 * and shows the size of the image loader's disk cache. onClick then sends each row to another
 * activity, a named page, the version check, cache clearing or logout. The cache size is summed by
 * getFileSizes and getFileSize and shown in megabytes with two decimals. After clearing, the label
 * is set to "0.00Mb", and the next tap compares against that text to skip a second clear. Logout
 * calls the account.logout API and, on success or server failure, drops the stored sid and returns
 * home.
 */
package ucar.app.page.my.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

import ucar.app.R;
import ucar.app.version.VersionAssist;
import ucar.app.widget.textView.MaterialDialog;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppCacheBitmap;
import vdcs.app.ui.UIAlertDialog;
import vdcs.app.update.AppUpdate;

public class SettingsActivity extends AppActivity implements
        android.view.View.OnClickListener, UIAlertDialog.AlerDialogButtonClick {

    Button bt_quit;// 退出登录
    View person;// 个人信息
    View modify_tele;// 修改手机号码
    View modify_password;// 修改密码
    View modify_address;// 修改地址
    View about;// 关于
    View clear_cache;// 清除缓存
    View common_problem;// 常见问题
    View update;// 检测更新
    ImageButton ib, back;
    TextView textView;
    AppCacheBitmap appCacheBitmap;
    TextView cache, version;
    ProgressBar progressbar;
    /**
     * Singleton loader whose disk cache is the directory measured in initViews and emptied by the
     * clear-cache row.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initViews();
    }

    @Override
    public int getLayoutID() {
        return R.layout.my_settings;
    }

    private void initViews() {

        ctl.headbar.setTitle("设置");
        ctl.headbar.backDisplay(true);
        ctl.headbar.backBind();

        appCacheBitmap = new AppCacheBitmap(this);

        bt_quit = (Button) findViewById(R.id.bt_quit);
        bt_quit.setOnClickListener(this);

        person = findViewById(R.id.person);
        person.setOnClickListener(this);
        modify_password = findViewById(R.id.modify_password);
        modify_password.setOnClickListener(this);
        modify_address = findViewById(R.id.modify_address);
        modify_address.setOnClickListener(this);
        common_problem = findViewById(R.id.common_problem);
        common_problem.setOnClickListener(this);
        update = findViewById(R.id.update);
        update.setOnClickListener(this);
        clear_cache = findViewById(R.id.clear_cache);
        clear_cache.setOnClickListener(this);
        about = findViewById(R.id.about);
        about.setOnClickListener(this);
        modify_tele = findViewById(R.id.modify_tele);
        modify_tele.setOnClickListener(this);

        cache = (TextView) findViewById(R.id.set_cache);
        version = (TextView) findViewById(R.id.update_txt);

        version.setText(" V " + AppUpdate.getVersionName(this.getActivity()));

        // 读取图片缓存文件夹
        File file = StorageUtils.getCacheDirectory(getApplicationContext());

        // Bytes are divided twice by 1024 and formatted with two decimals, so 3,670,016 bytes
        // gives 3.5 and shows "3.50Mb". Any exception is caught here and leaves the label at its
        // layout text. One case is listFiles returning null for a directory it cannot list.
        try {
            float filesize = (float) getFileSizes(file)/1024/1024;

            DecimalFormat df1 = new DecimalFormat("0.00");
            String s = df1.format(filesize);
            cache.setText(s + "Mb");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared by every getFileSize call; each call opens and closes its own stream before the next
     * call reuses the field.
     */
    private static FileInputStream fis;

    // 读取文件夹内图片的大小
    private static long getFileSizes(File f) throws Exception {
        // Walks the tree depth first, adding each regular file's size and recursing into
        // subdirectories, so nested cache folders are counted. An empty directory adds 0, and a
        // null listFiles result makes the loop throw to the caller.
        long size = 0;
        File[] flist = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    // 读取图片的大小
    private static long getFileSize(File file) throws Exception {
        // The size is available() on a freshly opened stream, which for a file at its start is the
        // number of bytes left to read. The finally block closes the stream even if available()
        // throws. A missing file is created empty, logged, and counts as 0.
        long size = 0;
        if (file.exists()) {
            fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.person:// 修改个人信息
                Intent intent = new Intent(this, InfoActivity.class);
                startActivity(intent);
                break;
            case R.id.modify_password:// 修改密码
                Intent intent_password = new Intent(this,
                        PasswordActivity.class);
                startActivity(intent_password);
                break;
            case R.id.modify_tele:// 修改手机号码
                Intent intent_mobile = new Intent(this, MobileActivity.class);
                startActivity(intent_mobile);
                break;
            case R.id.modify_address:// 修改地址
                Intent intent_loc = new Intent(this, AddressActivity.class);
                startActivity(intent_loc);
                break;
            case R.id.common_problem:// 常见问题
                // A fresh bundle carries only the page title to the help page; anything an earlier
                // page left in ctl.bundle is dropped.
                ctl.bundle = new Bundle();
                ctl.bundle.putString("title", "关于驭驾");
                this.go("help");
                break;
            case R.id.update:// 检测更新
                VersionAssist.checkVersionForUpgrade(this);
                break;
            case R.id.clear_cache://清除缓存
                // The label text is the only record of a previous clear. It reads "0.00Mb" either
                // when initViews measured an empty cache or after cleandialog finished, and in
                // that case nothing is cleared.
                if(cache.getText().toString().equals("0.00Mb"))
                {
                    this.tips("缓存已经清理过了，不需要再次清理");
                }else{
                    // The disk cache is cleared at once; cleandialog only animates a progress bar
                    // and resets the label when the animation ends.
                    imageLoader.clearDiscCache();
                    cleandialog();
                }
                break;
            case R.id.about:// 关于
                this.go("about");
                break;

            case R.id.bt_quit:// 退出登陆
                Logout();
                break;
            default:
                break;
        }
    }

    public void checkVersion() {
        // Queries the update API without a progress display and hands the returned version and
        // download url to AppUpdate.checkUpDate. The update row in onClick calls
        // VersionAssist.checkVersionForUpgrade, not this method.
        AppRequest areq = this.requestAPI("update");
        areq.progress_display = false;
        areq.pushVar("action", "android");

        areq.request(new AppResponse.Listeneri() {

            @Override
            public void onSucceed(AppDataI dataObj) {

                String version_new = dataObj.getString("version");
                String url = dataObj.getString("url");
                AppUpdate.checkUpDate(getActivity(), version_new, url, true);
            }
        });
    }

    //清除缓存动画
    private void cleandialog() {
        View view = View.inflate(SettingsActivity.this, R.layout.inc_clean_dialog, null);
        final MaterialDialog materialDialog = new MaterialDialog(this);
        materialDialog.setContentView(view);
        materialDialog.show();
        // progressbar is assigned before the animator starts, so the update listener always finds
        // it set.
        progressbar = (ProgressBar) view.findViewById(R.id.progressBar);

        // Ints 0 to 110 over 1500 ms with an accelerating curve, so the bar moves slowly at first
        // and quickly near the end.
        ValueAnimator animator = ValueAnimator.ofInt(0, 110);
        animator.setDuration(1500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                progressbar.setProgress(progress);
            }
        });
        // -------动画监听---------
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Closing the dialog and writing "0.00Mb" means a further tap on the row shows the
                // already-cleared tip instead of clearing again.
                materialDialog.dismiss();
                cache.setText("0.00Mb");
                SettingsActivity.this.tips("清除成功！");
            }
        });
        animator.start();
    }

    private void Logout() {

        AppRequest areq = requestAPI("account.logout");

        areq.request(new AppResponse.ListenerJ() {

            @Override
            public void onSucceed(AppDataI dataObj) {
                tips("退出成功");
                ua.remove("sid");
                // 清空账号密码
                SharedPreferences account_shared = getSharedPreferences("account", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = account_shared.edit();
                editor.putString("username", "");
                editor.putString("password", "");
                editor.commit();

                SettingsActivity.this.go("home", true);
            }

            // A network error does nothing: the sid stays and the user remains on this screen.
            @Override
            public void onError() {
            }

            @Override
            public void onFailed(AppDataI dataObj) {
                // A server-side failure still drops the local sid and goes home. Unlike success,
                // it leaves the saved username and password in place.
                tips("退出失败");
                ua.remove("sid");
                SettingsActivity.this.go("home", true);
            }
        });
    }

    @Override
    public void alerDialogButtonClickEvent(int i) {
        // Only button index 1 of the update dialog starts the download; every other index is
        // ignored.
        switch (i) {
            case 1:
                AppUpdate.downloadUpdate();
                break;
            default:
                break;

        }
    }
}
