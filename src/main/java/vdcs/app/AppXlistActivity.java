/*
 * The base screen for a paged list shown in an XListView. Subclasses supply the list view, the api
 * name and extra request parameters, and they render each successful page. initXlistDatas sends
 * page, listnum and listround. On success the server's paging counts are copied into the fields,
 * parse_succeed renders the data, and succeed_end switches load-more on or off and ends the
 * refresh. Pull to refresh restarts at page 1 and load more moves the page forward, while onCreate
 * and onResume each start a load when their flag is set.
 */
package vdcs.app;

import android.os.Bundle;
import android.os.Handler;

import vdcs.app.ui.XListView;
import vdcs.app.ui.ani.UIAniLoading;
import vdcs.util.utilCommon;

abstract public class AppXlistActivity extends AppActivityi implements XListView.IXListViewListener {
    abstract public String getApiname();

    /*******************************************************************
     * Integer
     ******************************************************************/

    public int page = 1;

    /**
     * The number of rows requested per page, sent as listnum.
     */
    public int listnum = 10;

    /**
     * The field values are overwritten from each successful response by succeed_init.
     */
    public int rows = 0;

    public int total = 0;

    public int pagetotal = 0;

    /********************************************************************
     * Boolean
     *******************************************************************/

    public boolean loadMore = false;

    /********************************************************************
     * String
     *******************************************************************/

    public String apiname = null;

    /********************************************************************
     * data
     *******************************************************************/

    protected AppDataI dataObj = null;

    /********************************************************************
     * UI
     *******************************************************************/

    protected XListView mXListView;

    /***************************************************************
     *  key
     ***************************************************************/

    protected boolean loadListOnCreat = true;

    protected boolean loadListResume = true;

    protected boolean isPullable = true;

    protected boolean useListAnimation = true;

    /**
     * Set by onRefresh; succeed_end clears it 800 ms later when list animation is on.
     */
    protected boolean isRefresh = false;

    /**
     * Only the first request after this is set shows the progress dialog.
     */
    protected boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //数据视图初始化 优先
        setmXlistView();
        // setmXlistView must have assigned mXListView by this point. Load-more stays off until
        // succeed_end finds further pages.
        mXListView.setPullLoadEnable(false);//默认不允许
        mXListView.setPullRefreshEnable(true);//默认允许刷新
        mXListView.setXListViewListener(this);
        //load datas
        if (loadListOnCreat) {
            isFirstLoad = true;//首次刷新，显示等待状态
            initXlistDatas();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so with both flags set the first start issues
        // two requests. Clear loadListResume to load only in onCreate. Like a refresh, a resume
        // shows page 1 again in place of the rows.
        if (loadListResume) {
            isFirstLoad = true;//首次刷新，显示等待状态
            page = 1;
            loadMore = false;
            initXlistDatas();
        }
    }
    /**
     * initXlistDatas method
     * 刷新初始化及数据加载的一般方法
     */
    public void initXlistDatas() {
        listInit();
        // The apiname field takes priority over getApiname; a null or empty name skips the
        // request, after listInit has already run.
        String _apiname = apiname;
        if (_apiname == null)
            _apiname = getApiname();
        if (_apiname == null || _apiname.equals(""))
            return;
        AppRequest areq = requestAPI(_apiname);
        // The flag is cleared here, so later loads such as pages 2, 3 and so on run without the
        // dialog.
        if (isFirstLoad) {
            areq.progress_display = true;
            isFirstLoad = false;
        } else areq.progress_display = false;
        areq.pushVar("page", page);
        areq.pushVar("listnum", listnum);
        areq.pushVar("listround", "off");
        // Runs after the paging parameters are pushed, so a subclass can add more parameters to
        // the same request.
        requestFilter(areq);
        areq.request(new AppResponse.ListenerJ() {
            public void onSucceed(final AppDataI data) {
                dataObj = data;
                succeed_init(dataObj);
                parse_succeed(dataObj);
                // When isPullable is false, succeed_end is skipped, so load-more and refresh
                // completion are not updated on success.
                if (isPullable)
                    succeed_end();
            }

            public void onFailed(AppDataI dataObj) {
                parse_failed(dataObj);
                mXListView.setRefreshComplete(getActivity());
            }

            public void onError() {
                // Here dataObj is the activity field, holding the last successful response or
                // null, so that response's message may be shown again.
                parse_failed(dataObj);
                mXListView.setRefreshComplete(getActivity());
            }
        });
    }
    public void listInit() {}
    /**********************************************************************
     * AppXlistActivity functions requestFilter
     **********************************************************************/

    abstract public void requestFilter(AppRequest areq);

    /**********************************************************************
     * AppXlistActivity functions parse_succeed
     **********************************************************************/

    protected void succeed_init(AppDataI dataI) {
        // The server's page value replaces the local one, including the value onLoadMore advanced.
        page = utilCommon.toInt(dataI.getString("page"));
        rows = utilCommon.toInt(dataI.getString("rows"));
        total = utilCommon.toInt(dataI.getString("total"));
        pagetotal = utilCommon.toInt(dataI.getString("pagetotal"));
    }

    abstract public void parse_succeed(AppDataI dataI);

    public void succeed_end() {
        //if more data
        if (pagetotal > page) {
            loadMore = true;
            mXListView.setPullLoadEnable(true);
        } else {
            mXListView.setPullLoadEnable(false);//set not load more
        }

        if (useListAnimation) {
            mXListView.setLayoutAnimation(UIAniLoading.loader_list(getActivity()));
        }

        // Otherwise the refresh header closes at once, and isRefresh keeps its value.
        if (isRefresh && useListAnimation) {
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            mXListView.setRefreshComplete(getActivity());
                            isRefresh = false;
                        }
                    },
                    800
            );
        } else
            mXListView.setRefreshComplete(getActivity());

    }

    /**********************************************************************
     * AppXlistActivity functions parse_failed
     **********************************************************************/

    public void parse_failed(AppDataI dataObj) {
        // A tip is shown only for a non-null, non-empty message in the head.
        if (dataObj != null && dataObj.getHead("message") != null && !"".equals(dataObj.getHead("message"))) {
            tips("" + dataObj.getHead("message") + "");
        }

    }

    /**********************************************************************
     * AppXlistActivity functions parse_error
     **********************************************************************/

    public void parse_error() {
        tips(AppRequest.messageError());
    }

    /**********************************************************************
     * AppXlistActivity functions Listener
     **********************************************************************/

    @Override
    public void onRefresh() {
        page = 1;
        loadMore = false;
        isRefresh = true;
        initXlistDatas();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the check. For example, pagetotal 3 with page 3 becomes 4,
        // shows the no-more tip and keeps page at 4 until a refresh or resume resets it.
        page++;
        if (pagetotal < page) {
            loadMore = false;//不予load
            mXListView.setPullLoadEnable(false);
            tips(AppCommon.getTips("xlist.nomore"));
        } else {
            initXlistDatas();
        }

    }
    /**********************************************************************
     * AppXlistActivity functions set
     **********************************************************************/

    abstract public void setmXlistView();

    /**********************************************************************
     * AppXlistActivity functions get
     **********************************************************************/

    abstract public String getTemplateKey();

}
