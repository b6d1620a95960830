/*
 * A form that either adds a car or edits one. It is in edit mode when the incoming bundle carries
 * a non-empty "action". In that case initCar loads the car with action "info" and its carno, and
 * saving sends that action back with the carno. Otherwise saving sends "create". The model comes
 * back from CarCreateSelectModelActivity and the colour comes from a dialog list. The bundle field
 * carries "model_name" to the picker and back. saveCar checks that the four fields are not empty,
 * in order, before posting.
 */
package ucar.app.page.my.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import ucar.app.R;
import ucar.app.widget.textView.MaterialDialog;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class CarCreateActivity extends AppActivity implements View.OnClickListener {
    TextView selcar;
    EditText carpl;
    EditText engineno;
    EditText color;
    RelativeLayout car_create_model_select;
    RelativeLayout car_create_color_select;
    /**
     * The bundle is sent to the model picker as its extras and is replaced by the picker's result
     * extras. Its "model_name" is the value that gets posted.
     */
    Bundle bundle = new Bundle();
    /**
     * A non-empty action means edit mode. Null or empty means create mode.
     */
    String action;
    String carno;
    String[] color_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDatas();
        initViews();
        // initCar runs after initViews because its callback writes into the fields that initViews
        // looks up.
        if(action != null && !action.equals("")){
            initCar();
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.my_car_create;
    }

    public void initDatas(){
        // action and carno are read only when "action" is non-empty. Otherwise both stay null and
        // the screen creates a new car.
        if(ctl.bundle != null && ctl.bundle.getString("action") != null && !ctl.bundle.get("action").equals("")){
            action = ctl.bundle.getString("action");
            carno = ctl.bundle.getString("carno");
        }
    }

    public void initCar(){
        AppRequest areq = requestAPI("car.manage");
        areq.pushVar("action", "info");
        areq.pushVar("carno", carno);
        areq.request(new AppResponse.ListenerSucceed() {
            @Override
            public void onSucceed(AppDataI dataObj) {
                selcar.setText(dataObj.getString("model"));
                // Kept as the model to post, unless the picker chooses another.
                bundle.putString("model_name", dataObj.getString("model"));
                carpl.setText(dataObj.getString("lp"));
                engineno.setText(dataObj.getString("engineno"));
                try {
                    // Colours are stored URL-encoded because saveCar encodes them, so they are
                    // decoded as UTF-8 here. For example, "dark+blue" becomes "dark blue". If
                    // decoding fails, the colour field stays empty.
                    color.setText(URLDecoder.decode(dataObj.getString("color"),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        if(action != null && !action.equals("")){
            ctl.headbar.setTitle("修改爱车信息");
        }else{
            ctl.headbar.setTitle("添加爱车");
        }

        ctl.headbar.backDisplay(true);
        ctl.headbar.backBind();
        // The back button passes close=true as extra data.
        ctl.headbar.backData("close", "true");
        ctl.headbar.setInfo("保存");
        // This activity handles the info button as the "保存" action, through the headbar_info case
        // in onClick.
        ctl.headbar.infoClick(this);

        selcar = (TextView) findViewById(R.id.car_create_model);
        color = (EditText) findViewById(R.id.car_create_color);
        carpl = (EditText) findViewById(R.id.car_create_lp);
        engineno = (EditText) findViewById(R.id.car_create_engineno);
        car_create_model_select = (RelativeLayout) findViewById(R.id.car_create_model_select);
        car_create_color_select = (RelativeLayout) findViewById(R.id.car_create_color_select);
        car_create_model_select.setOnClickListener(this);
        car_create_color_select.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the try and the catch end with break. An encoding failure is only printed, and
            // nothing is posted.
            case R.id.headbar_info://点击保存按钮时的逻辑代码
                try {
                    saveCar();
                    break;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    break;
                }
            case R.id.car_create_model_select:
                // The picker gets the current bundle with request code 0. onActivityResult looks
                // only at the result code.
                Intent intent = new Intent(CarCreateActivity.this, CarCreateSelectModelActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                break;
            case R.id.car_create_color_select:
                // The colour list is built again on each tap, with 3-pixel gray dividers. Choosing
                // a row fills the colour field and closes the dialog. Touching outside the dialog
                // cancels it.
                color_array = getResources().getStringArray(R.array.color_array);
                ListView listview = new ListView(this);
                listview.setDivider(getResources().getDrawable(R.color.bg_gray));
                listview.setDividerHeight(3);
                listview.setVerticalScrollBarEnabled(false);
                listview.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.color_list_item, color_array));
                final MaterialDialog mMaterialDialog = new MaterialDialog(this);
                mMaterialDialog.setContentView(listview);
                mMaterialDialog.setCanceledOnTouchOutside(true);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        color.setText(color_array[position]);
                        mMaterialDialog.dismiss();
                    }
                });
                mMaterialDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK applies a result. The whole bundle is replaced by the returned extras,
        // and the shown model is updated from them. Any other result leaves both unchanged.
        switch (resultCode) {
            case RESULT_OK:
                bundle = data.getExtras();
                String model_name = bundle.getString("model_name");
                selcar.setText(model_name);
                break;
            default:
                break;
        }
    }

    private void saveCar() throws UnsupportedEncodingException {
        String carname_str = selcar.getText().toString();
        // The posted model comes from the bundle (the picker's choice or the loaded car's model).
        // The emptiness check below uses the displayed text instead.
        String model = bundle.getString("model_name");
        // The model text, plate, engine number and colour are checked in that order. The first
        // empty one shows its tip and stops the save.
        if ("".equals(carname_str)) {
            tips("请输入爱车名称");
        } else {
            String carlp_str = carpl.getText().toString();
            if ("".equals(carlp_str)) {
                tips("请输入车牌号");
            } else {
                String engineno_str = engineno.getText().toString();
                if("".equals(engineno_str)){
                    tips("请输入发动机号");
                }else{
                    String color_str = color.getText().toString();
                    if ("".equals(color_str)) {
                        tips("请输入爱车颜色");
                    } else {
                        AppRequest areq = requestAPI("car.manage");
                        // Edit mode sends the stored action along with carno, while create mode
                        // sends "create" without a carno.
                        if(action != null && !action.equals("")){
                            areq.pushVar("action", action);
                            areq.pushVar("carno", carno);
                        }else{
                            areq.pushVar("action", "create");
                        }
                        areq.pushPost("model", model);
                        areq.pushPost("lp", carlp_str);

                        areq.pushPost("engineno", engineno_str);

                        // The colour is URL-encoded as UTF-8, which matches the decode in initCar.
                        areq.pushPost("color", URLEncoder.encode(color_str, "UTF-8"));
                        areq.request(new AppResponse.Listeneri() {
                            @Override
                            public void onSucceed(AppDataI dataObj) {
                                // After a successful save, edit mode simply finishes. Create mode
                                // goes to CarActivity with the flag true.
                                if(action != null && !action.equals("")) {
                                    finish();
                                }else {
                                    go(CarActivity.class, true);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
