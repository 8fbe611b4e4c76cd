/*
 * Shows a paged, pull-to-refresh list of rows fetched with the TAKING command, eight rows per
 * page. init starts the first load, and the pull gestures call creatDaiFaList after setting
 * mCurrentPage. Each network reply becomes a Message that mHandler handles, and the handler either
 * replaces mDaiFaData or appends to it before refreshing MyAdapter. mDaiFaData, mCurrentPage and
 * isLoadMore are shared between the request side and the handler. The handler rolls the page
 * number back when a load-more page comes back empty or fails.
 */
package com.welrania.module.main.fragment.fajianfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.common.UserManager;
import com.welrania.module.BaseFragment;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.fragment.data.DaiFaData;
import com.welrania.module.main.fragment.data.DaiFaDataRow;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Description:代发件拒收列表页面<br>
 */
public class DaiFaJuFragment extends BaseFragment {

    private PullToRefreshListView mPullToRefreshListView;
    private MyAdapter mMyAdapter;
    private DaiFaData mDaiFaData;
    /**
     * True while the pending request is for a following page. The handler reads it to choose
     * between appending rows and replacing mDaiFaData.
     */
    private boolean isLoadMore;

    /**
     * Page number sent as Page, starting at 1. Pull-up raises it before the request, and the
     * handler lowers it when that page is empty or fails. For example, if page 2 comes back empty
     * the value returns to 1, and the next pull-up asks for page 2 again.
     */
    private int mCurrentPage = 1;

    /**
     * Set by the first init call. After that, init refreshes through the list instead of loading
     * directly, and the empty-reply branch uses this flag to attach the adapter and show the
     * no-data toast.
     */
    private boolean isFirstShow;

    /**
     * Message codes posted by creatDaiFaList: rows received, request error, and a reply with no
     * usable rows.
     */
    private final int HANDLER_GETDAIFALIST = 10;
    private final int HANDLER_GETDAIFALIST_NULL = 12;
    private final int HANDLER_GETDAIFALISTFAIL = 11;

    private final String STATUS_WAIT = "1";
    private final String STATUS_JUSHOU = "2";
    private final String STATUS_WENTI = "3";
    /**
     * Of these status values, only this one is read, in MyAdapter.getView.
     */
    private final String STATUS_QIANSHOU = "4";
    private final String STATUS_NOQIANSHOU = "-1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kuaididaifa_ju, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArguments();

        mPullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.daifalist_ju);
        // Pull-up starts switched off. The handler enables BOTH only after a page with rows, so no
        // load-more can happen before any data exists.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mCurrentPage = 1;
                creatDaiFaList();
                // Cleared after the call. The reply is handled later on mHandler, so the flag is
                // already false when the handler decides to replace the data.
                isLoadMore = false;
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request so that creatDaiFaList sends the next
                // page number.
                mCurrentPage++;
                isLoadMore = true;
                creatDaiFaList();
            }

        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
    }

    /* 获取代发件列表 */
    private void creatDaiFaList() {
        // Base64.DEFAULT ends its output with a line feed, which the next line strips before the
        // value goes through CommonTools.charAt1. For example, "abc" encodes to "YWJj" plus a line
        // feed, which leaves "YWJj".
        String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
        String trimmed = strBase64.substring(0, strBase64.length() - 1);
        Map<String, String> params = new HashMap<>();
        params.put("bcode", CommonTools.charAt1(trimmed));
        params.put("Type", "3");
        params.put("Page", mCurrentPage + "");         //页码
        // Eight rows per page. A shorter last page still contains rows, so it keeps pull-up on.
        params.put("Count", "8");                  //每页行数
        params.put("Aid", UserManager.getUserInfo().mAid);
        GetDataManager.post4(Urls.CmdGet.TAKING, params, new IVolleyResponse<DaiFaData>() {

            @Override
            public void onResponse(DaiFaData response) {
                // Rows are handed on only when the code is 1 and Row is present. A null response,
                // or any other code that is not -1, or a missing Row goes to the empty branch.
                if (response != null && response.getCode() == 1 && response.Row != null) {
                    Message msg = Message.obtain();
                    msg.obj = response;
                    msg.what = HANDLER_GETDAIFALIST;
                    mHandler.sendMessage(msg);
                } else if (response != null && response.getCode() == -1) {
                    // A code of -1 renews the code and then sends the same request again with the
                    // same page once the new code is stored.
                    LoginActivity.renewActc(new Runnable() {
                        @Override
                        public void run() {
                            creatDaiFaList();
                        }
                    }, mHandler.obtainMessage(HANDLER_GETDAIFALIST_NULL, response));
                } else {
                    Message msg = Message.obtain();
                    msg.obj = response;
                    msg.what = HANDLER_GETDAIFALIST_NULL;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onErrorListener(VolleyError error) {
                // A network or parse error carries no data, so only the failure code is posted.
                mHandler.sendEmptyMessage(HANDLER_GETDAIFALISTFAIL);
            }
        }, DaiFaData.class, this.getTag());
    }

    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_GETDAIFALIST:
                    // Each branch hides the loading view and ends the pull animation before it
                    // touches the data.
                    CommonTools.setLoadingVisible(getActivity(), false);
                    DaiFaData daiFaData = (DaiFaData) msg.obj;
                    mPullToRefreshListView.onRefreshComplete();
                    // Load-more appends to the existing rows. This relies on mDaiFaData having
                    // been set by an earlier page-1 reply.
                    if (isLoadMore)
                        mDaiFaData.Row.addAll(daiFaData.Row);
                    else
                        mDaiFaData = daiFaData;
                    if (mMyAdapter == null) {
                        mMyAdapter = new MyAdapter();
                        mPullToRefreshListView.setAdapter(mMyAdapter);
                    } else
                        mMyAdapter.notifyDataSetChanged();

                    // An empty page undoes the page increase and turns pull-up off. Any rows turn
                    // pull-up back on, so the user can keep paging until a page comes back empty.
                    if (daiFaData.Row.size() == 0) {
                        if (mCurrentPage > 1)
                            mCurrentPage--;
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
                case HANDLER_GETDAIFALISTFAIL:
                    CommonTools.setLoadingVisible(getActivity(), false);
                    mPullToRefreshListView.onRefreshComplete();
                    Toaster.show(getActivity().getString(R.string.error));
                    // Rolls back the increase made by pull-up so the same page is requested next
                    // time. Page 1 is never lowered.
                    if (mCurrentPage > 1)
                        mCurrentPage--;
                    break;
                case HANDLER_GETDAIFALIST_NULL:
                    CommonTools.setLoadingVisible(getActivity(), false);
                    mPullToRefreshListView.onRefreshComplete();
                    DaiFaData emptyData = (DaiFaData) msg.obj;

                    // Because init sets isFirstShow right after sending the first request, this
                    // branch attaches the adapter and shows the no-data toast for any empty reply
                    // handled after that point.
                    if (isFirstShow) {
                        if (mMyAdapter == null) {
                            mMyAdapter = new MyAdapter();
                            mPullToRefreshListView.setAdapter(mMyAdapter);
                        } else
                            mMyAdapter.notifyDataSetChanged();
                        Toaster.show("暂无数据");
                    }
                    // A refresh with nothing usable replaces mDaiFaData with the reply, which may
                    // be null, and getCount then reports zero. A load-more with nothing usable
                    // keeps the current rows and only rolls the page back.
                    if (!isLoadMore) {
                        mDaiFaData = emptyData;
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        if (mMyAdapter == null) {
                            mMyAdapter = new MyAdapter();
                            mPullToRefreshListView.setAdapter(mMyAdapter);
                        } else
                            mMyAdapter.notifyDataSetChanged();
                    } else {
                        if (mCurrentPage > 1)
                            mCurrentPage--;
                        Toaster.show("没有更多数据了");
                    }
                    break;
            }
        }

        ;
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void init() {
        mCurrentPage = 1;
        // The first call loads page 1 directly, or hides the loading view and shows the network
        // error toast if there is no network. Later calls hand the reload to the list's own
        // refresh state.
        if (!isFirstShow) {
            CommonTools.setLoadingVisible(getActivity(), true);
            if (CommonTools.isNetWorkAvailable())
                creatDaiFaList();
            else {
                CommonTools.setLoadingVisible(getActivity(), false);
                Toaster.show(getActivity().getString(R.string.neterror));
            }
            isFirstShow = true;
        } else
            mPullToRefreshListView.setRefreshing();
    }

    public DaiFaData getJia() {
        DaiFaData daiFaData = new DaiFaData();
        ArrayList<DaiFaDataRow> List = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            DaiFaDataRow row = new DaiFaDataRow();
            row.TakingTime = "2011-01-01";
            row.Exp = "顺丰快递";
            row.ExpNum = "100389322";
            row.id = "1";
            if (i == 0 || i == 3)
                row.status = "1";
            else
                row.status = "2";
            List.add(row);
        }
        daiFaData.Row = List;

        return daiFaData;

    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null data or a null Row gives zero rows, so the list shows as empty after an empty
            // or null reply.
            return mDaiFaData != null && mDaiFaData.Row != null ? mDaiFaData.Row
                    .size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                // A row view is inflated only when no recycled view is passed in. Otherwise the
                // holder is read back from the view's tag.
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.view_yijushou_item, null);

                mViewHolder = new ViewHolder();
                mViewHolder.name = (TextView) convertView
                        .findViewById(R.id.yijushou_name);
                mViewHolder.phone = (TextView) convertView
                        .findViewById(R.id.yijushou_phone);
                mViewHolder.address = (TextView) convertView
                        .findViewById(R.id.yijushou_wuliu);
                mViewHolder.time = (TextView) convertView
                        .findViewById(R.id.yijushou_gettime);
                mViewHolder.money = (TextView) convertView
                        .findViewById(R.id.yijushou_status);
                mViewHolder.dingnum = (TextView) convertView
                        .findViewById(R.id.yijushou_danhao);
                mViewHolder.expnum = (TextView) convertView
                        .findViewById(R.id.yijushou_expnum);
                mViewHolder.status = (TextView) convertView
                        .findViewById(R.id.yijushou_jutime);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Positions index mDaiFaData.Row directly and are bounded by getCount, which reads the
            // same list.
            mViewHolder.name.setText(mDaiFaData.Row.get(position).Sname);
            mViewHolder.phone.setText(mDaiFaData.Row.get(position).Smobile);
            mViewHolder.address.setText(mDaiFaData.Row.get(position).Saddress);
            mViewHolder.time.setText(mDaiFaData.Row.get(position).TakingTime);
            mViewHolder.dingnum.setText(mDaiFaData.Row.get(position).OrderNum);
            mViewHolder.expnum.setText(mDaiFaData.Row.get(position).ExpNum);
            mViewHolder.status.setText(mDaiFaData.Row.get(position).ptime);
            // The status text and colour are set only for status "4". Other rows show no status
            // text.
            mViewHolder.money.setText("");
            if (mDaiFaData.Row.get(position).status.equals(STATUS_QIANSHOU)) {
                mViewHolder.money.setText("快递公司拒收");
                mViewHolder.money.setTextColor(getResources().getColor(R.color.grayAFAFAF));
            }
            return convertView;
        }

    }

    /**
     * Holds the row's text views on the row view's tag so that recycled rows skip findViewById.
     * The money view shows the status label, and the status view shows ptime.
     */
    class ViewHolder {
        public TextView name;
        public TextView phone;
        public TextView address;
        public TextView time;
        public TextView money;
        public TextView dingnum;
        public TextView expnum;
        public TextView status;
    }
}
