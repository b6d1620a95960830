/*
 * Builds and sends one API call through a Volley request queue, with an optional progress dialog
 * and session id handling. Query parameters collect in treeParam and are put into the URL by
 * buildURL. Once any post parameter is pushed, the call goes out as POST with those form fields;
 * otherwise it goes out as GET. The usual order is newInstance or newAPI, then pushVar or
 * pushPost, then request with a listener. Responses are parsed into an AppDataJSON and passed to
 * onSucceed or onFailed, and transport errors go to onError after a tip is shown.
 */
package vdcs.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import vdcs.app.lib.AppAssistUI;
import vdcs.app.lib.AppDataJSON;
import vdcs.app.lib.AppRequestQueue;
import vdcs.app.lib.AppRequestString;
import vdcs.app.ui.UIProgress;
import vdcs.util.DCS;
import vdcs.util.utilTree;

public class AppRequest {

    protected Activity oactivity;
    /**
     * A self reference that the anonymous response listener uses to store results.
     */
    protected AppRequest that;

    protected RequestQueue rQueue;//请求队列

    protected String url = null;//接口url

    protected String apiname = "status";
    protected String serve_type = "j";//返回数据的格式

    /**
     * Controls the sid parameter through setFlag: 1 adds the application's sid, 8 and 9 add fixed
     * values, and any other value removes it.
     */
    protected int flag = 0; //接口类型（默认公用接口）
    /**
     * New newAPI calls replace this tree, so parameters pushed before them are dropped.
     */
    protected utilTree treeParam = new utilTree(true);

    /**
     * Stays null until the first pushPost; whether it is non-null alone decides between POST and
     * GET in request.
     */
    protected Map<String, String> paramPost;

    /**
     * Holds the last non-null raw response body.
     */
    protected String results = null;

    public UIProgress oProgress = null;
    public boolean progress_display = true;

    public AppRequest(Activity activity) {
        oactivity = activity;
        rQueue = AppRequestQueue.getInstance(activity.getApplicationContext());//取得请求队列
        that = this;
    }

    public Activity getActivity() {
        return oactivity;
    }
    public Context getContext() {
        return oactivity;
    }

    public AppApplication Application() {
        return (AppApplication) oactivity.getApplication();
    }

    public String getSID() {
        // The stored ua preferences are uploaded first only when the error.cache setting is on and
        // the application holds a null or empty sid.
        if( AppCommon.getValue("error.cache").equals("on")
                && ( Application().getSID() == null || "".equals(Application().getSID()) ) ) {
            this.getSharedPreferencesError();
        }
        return Application().getSID();
    }

    // 将 SharedPreferences "ua" 的内容发送到服务器端
    public void getSharedPreferencesError() {
        String PreferencesData = "";
        SharedPreferences sp = Application().getSharedPreferences("ua", Context.MODE_PRIVATE);
        AppRequest_Context areq = AppRequest_Context.newInstancei( oactivity, "crash" );
        for (String key : sp.getAll().keySet()) {
            // Each entry becomes one line of the form "key= k  and  value= v"; getAll is called
            // again for every key.
            PreferencesData += "key= " + key + "  and  value= " + sp.getAll().get(key) +"\n";
        }
        areq.pushPost("filename", "getSharedPreferencesError");
        areq.pushPost("errors", PreferencesData);
        // All three callbacks are empty, so the outcome of the upload is ignored.
        areq.request( new AppResponse_Context.ListenerJ() {
            public void onSucceed(AppDataI dataObj) {

            }
            public void onFailed(AppDataI dataObj) {

            }
            public void onError() {

            }
        });
    }

    /*************************progress**********************************/

    public void progressDisplay(boolean bool) {
        progress_display = bool;
    }

    /**
     * Creates the dialog lazily, once, and then reuses it for every later show and hide.
     */
    public void progressInit() {
        if( oProgress == null ) oProgress = new UIProgress(oactivity);
    }

    public void progressShow() {
        if(progress_display) {
            progressInit();
            oProgress.showDialog();
        }
    }

    public void progressHide() {
        if(progress_display) {
            progressInit();
            oProgress.closeDialog();
        }
    }

    /**
     * Only makes sure the dialog exists; nothing is closed here.
     */
    public void progressDestory() {
        if(progress_display) {
            progressInit();
        }
    }

    public static AppRequest newInstance(Activity activity,String apiname) {
        // Flag 1 adds the sid parameter, while newInstancei uses flag 0 and sends none.
        return newInstance( activity, apiname, 1);
    }

    public static AppRequest newInstancei(Activity activity,String apiname) {
        return newInstance(activity,apiname,0);//游客无需sid
    }

    public static AppRequest newInstance(Activity activity,String apiname, int flag) {
        AppRequest areq = new AppRequest(activity);
        areq.newAPI(apiname ,flag);
        return areq;
    }

    public void newAPI(String apiname) {
        newAPI(apiname,1);
    }

    public void newAPI(String apiname, int flag) {
        // The tree is replaced before setFlag runs so that the sid entry lands in the new tree;
        // the other order would drop it.
        treeParam = new utilTree(true);
        this.setAPI(apiname);
        this.setFlag(flag);
    }

    public void setAPI(String value) {
        apiname = value;
    }

    public void serveType(String value) {
        serve_type = value;
    }

    public void guest() {
        setFlag(0);
    }

    public void setFlag(int flag) {
        this.flag = flag;
        switch ( flag ) {
            case 1:
                // getSID may trigger the preferences upload first.
                this.pushVar("sid", getSID() );
                break;
            case 8:
                this.pushVar("sid", "88888888");
                break;
            case 9:
                this.pushVar("sid", "99999999");
                break;
            default:
                removeVar("sid");
                break;
        }
    }

    public String buildURL(String baseurl, String serveType) {
        // A null argument falls back to the configured API base URL or to the current serve_type.
        if(baseurl==null) baseurl = AppCommon.apiURLReal();
        if(serveType==null) serveType = serve_type;
        // The template's {api} and {serve} placeholders are filled by DCS.rv, with apiname first
        // passed through DCS.r with "." and "/"; urlLink then adds the treeParam entries.
        String url = baseurl + "{api}." + "{serve}";
        String api_name = DCS.r(apiname,".","/");
        url = DCS.rv(url,"api",api_name);
        url = DCS.rv(url,"serve",serveType);
        url = DCS.urlLink( url, treeParam );
        return url;
    }

    public void pushVar(String key,Object value) {
        treeParam.add(key,value);
    }

    public void removeVar(String key) {
        treeParam.remove(key);
    }

    public void pushPost(String key,Object value) {
        if( paramPost == null ) paramPost = new HashMap<String, String>();
        // Values go through String.valueOf, so a null value is stored as the text "null".
        paramPost.put(key, String.valueOf(value));
    }

    public void removePost(String key) {
        // Removing the last key leaves an empty map that is still non-null, so the request still
        // goes out as POST.
        if(paramPost != null)
            paramPost.remove(key);
    }

    public void request( AppResponse.Listener rListener ) {
        if(paramPost == null) {
            requestGet(rListener);
        }else{
            requestPost(rListener);
        }
    }

    public void request( AppResponse.Listeneri rListeneri ) {
        // Wraps the simpler listener with AppResponse.newListeneri, then makes the same GET or
        // POST choice.
        AppResponse.Listener rListener = AppResponse.newListeneri(getActivity(),rListeneri);
        if(paramPost == null) {
            requestGet(rListener);
        }else{
            requestPost(rListener);
        }
    }

    protected void requestGet( AppResponse.Listener rListener ) {

        // The dialog shown here is closed by the success listener or the error listener.
        this.progressShow();

        String url = this.buildURL(null,null);
        AppCommon.logi("REQUEST.GET", url);
        AppRequestString request = new AppRequestString(Request.Method.GET,url
                ,reponse_listener(rListener)
                ,reponse_listener_error(rListener));

        rQueue.add(request);
    }

    protected void requestPost( AppResponse.Listener rListener ) {

        this.progressShow();

        String url = this.buildURL(null,null);
        AppCommon.logi("REQUEST.POST", url);

        AppRequestString request = new AppRequestString(Request.Method.POST,url
                ,reponse_listener(rListener)
                ,reponse_listener_error(rListener)){
            // Volley reads these form fields from the paramPost map itself when it builds the POST
            // body.
            protected Map<String, String> getParams(){
                return paramPost;
            }
        };

        rQueue.add(request);
    }

    public Response.Listener<String> reponse_listener( AppResponse.Listener rListener ) {
        return new Response.Listener<String>() {
            public void onResponse(String response) {

                progressHide();

                // A null response hides the progress dialog but calls none of the listener's
                // methods.
                if (response != null) {
                    that.results = response;
                    AppCommon.logi("RESPONSE.result", response);

                    AppDataI aData = new AppDataJSON();
                    aData.loader(response);

                    if ( aData.isSucceed() ) {
                        reponse_listener_succeed();
                        rListener.onSucceed(aData);
                    }else{
                        // A head code of -1 with status auth clears the sid, shows a tip, finishes
                        // this activity and starts the relogin page with CLEAR_TOP; onFailed is
                        // still called afterwards.
                        if( aData.getHead("code").equals("-1") && aData.getHead("status").equals("auth") ) {
                            //重新登录
                            Application().setSID("");
                            AppAssistUI.tips(getActivity(),"重复登录");
                            oactivity.finish();
                            Intent intent = new Intent(getContext(), AppCommon.getClass_Page( AppCommon.getValue("relogin.start") ) );
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(intent);
                        }
                        rListener.onFailed(aData);
                    }

                }
            }
        };
    }

    /**
     * A hook that runs just before onSucceed; it is empty here so subclasses can override it.
     */
    public void reponse_listener_succeed() {

    }

    public Response.ErrorListener reponse_listener_error( AppResponse.Listener rListener ) {

        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // The stack trace is printed, the dialog hidden and the request.error tip shown;
                // onError is then called with no data.
                error.printStackTrace();

                progressHide();

                AppAssistUI.tips(getContext(),messageError());

                rListener.onError();
            }
        };
    }

    /**
     * Static, so callers without a request, such as the list activity's parse_error, can reuse the
     * same text.
     */
    public static String messageError() {
        return AppCommon.getTips("request.error");
    }

}
