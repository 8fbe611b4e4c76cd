/*
 * Loads a paged list of problem parcels from the server and shows it in a pull-to-refresh list.
 * init starts the first load behind a loading indicator, and later calls trigger a pull-down
 * refresh instead. Pull gestures reset or advance mCurrentPage and then call creatWenTiList. The
 * network callback never touches views: it posts a message to mHandler, which replaces or appends
 * rows in mDaiFaData according to isLoadMore and then refreshes MyAdapter. onActivityCreated must
 * run before init, because init's refresh branch uses mPullToRefreshListView.
 */
package com.welrania.module.main.fragment.wentifragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
 * 问题件
 */
public class WenTiYiFragment extends BaseFragment {

    /**
     * 1-based page index sent as Page; it is advanced before a pull-up request and rolled back
     * when that request fails or returns no rows.
     */
    private int mCurrentPage = 1;// 当前第几页
    private PullToRefreshListView mPullToRefreshListView;
    private DaiFaData mDaiFaData;
    private MyAdapter mMyAdapter;
    /**
     * Read by the handler: true appends the incoming page to mDaiFaData, false replaces it.
     */
    private boolean isLoadMore;

    /**
     * Message codes posted by the network callback to mHandler; they let list and adapter updates
     * run on the handler's thread.
     */
    private final int HANDLER_GETDAIFALIST = 10;// 获取列表
    private final int HANDLER_GETDAIFALISTFAIL = 11;

    /**
     * False until init has issued the first load; after that, init reloads through the list's
     * pull-down refresh and does not show the loading indicator.
     */
    private boolean isFirstShow;

    // 待收列表应有的状态
    private final String STATUS_WAIT = "1";// 待收
    /**
     * These codes, together with STATUS_WAIT above, are matched against each row's status in
     * MyAdapter.getView to pick the label and colour.
     */
    private final String STATUS_JUSHOU = "2";// 拒收
    private final String STATUS_ZITI = "3";// 自提
    private final String STATUS_QIANSHOU = "4";// 签收
    private final String STATUS_WUREN = "5";// 无人

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kuaidiwenti_yi, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArguments();
        mPullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.wentilist_yi);
        // Only pull-down is allowed at first; the handler switches to BOTH once a page arrives
        // that has rows.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mCurrentPage = 1;
                creatWenTiList();
                isLoadMore = false;

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; the handler decrements it again if this
                // page fails or comes back empty.
                mCurrentPage = mCurrentPage + 1;
                isLoadMore = true;
                creatWenTiList();
            }
        });

    }

    /**
     * 问题件接口
     */
    private void creatWenTiList() {

        // The stored actcode is Base64-encoded, and the DEFAULT flag appends a line break, so the
        // following line cuts off the last character.
        String strBase64 = new String((Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT)));
        String trimmed = strBase64.substring(0, strBase64.length() - 1);// 去除换行符
        Map<String, String> params = new HashMap<String, String>();
        params.put("bcode", CommonTools.charAt1(trimmed));
        // Type is fixed at 2 and Count at 8 rows per page; Aid comes from the stored user info.
        params.put("Type", "2");
        params.put("Page", mCurrentPage + "");
        params.put("Count", "8");
        params.put("Aid", UserManager.getUserInfo().mAid);

        GetDataManager.post4(Urls.CmdGet.PROBLEM, params, new IVolleyResponse<DaiFaData>() {
            @Override
            public void onResponse(DaiFaData response) {
                // Success needs code 1 and a non-null Row, so the handler can always read
                // daiFaData.Row.
                if (response != null && response.getCode() == 1 && response.Row != null) {
                    Message msg = Message.obtain();
                    msg.obj = response;
                    msg.what = HANDLER_GETDAIFALIST;
                    mHandler.sendMessage(msg);
                } else if (response != null && response.getCode() == -1) {
                    LoginActivity.renewActc(new Runnable() {// 获取密钥
                        @Override
                        public void run() {
                            creatWenTiList();
                        }
                    }, mHandler.obtainMessage(HANDLER_GETDAIFALISTFAIL));
                } else {
                    mHandler.sendEmptyMessage(HANDLER_GETDAIFALISTFAIL);
                }
            }

            @Override
            public void onErrorListener(VolleyError error) {
                mHandler.sendEmptyMessage(HANDLER_GETDAIFALISTFAIL);
            }
        }, DaiFaData.class, getTag());
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void init() {
        mCurrentPage = 1;
        if (!isFirstShow) {
            CommonTools.setLoadingVisible(getActivity(), true);// 启动加载工具
            creatWenTiList();
            isFirstShow = true;
        } else {
            // Shows the refresh header; the refresh listener then resets to page 1 and reloads.
            mPullToRefreshListView.setRefreshing();
        }

    }

    public DaiFaData getJia() {
        DaiFaData daiFaData = new DaiFaData();
        ArrayList<DaiFaDataRow> List = new ArrayList<DaiFaDataRow>();
        for (int i = 0; i < 5; i++) {
            DaiFaDataRow row = new DaiFaDataRow();
            row.TakingTime = "2011-01-01";
            row.Exp = "顺丰快递";
            row.ExpNum = "100389322";
            row.id = "1";
            if (i == 0 || i == 3) {
                row.status = STATUS_WAIT;
            } else {
                row.status = STATUS_JUSHOU;
            }
            List.add(row);
        }
        daiFaData.Row = List;
        return daiFaData;
    }

    /**
     * 问题件
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the looper of the thread that created the fragment, not on the network
            // callback's thread.
            switch (msg.what) {
                case HANDLER_GETDAIFALIST:
                    CommonTools.setLoadingVisible(getActivity(), false);
                    DaiFaData daiFaData = (DaiFaData) msg.obj;
                    mPullToRefreshListView.onRefreshComplete();
                    // Appending relies on mDaiFaData already holding an earlier page. Pull-up only
                    // becomes possible after a successful load has set the mode to BOTH.
                    if (isLoadMore) {
                        mDaiFaData.Row.addAll(daiFaData.Row);
                    } else {
                        mDaiFaData = daiFaData;
                    }
                    // The adapter is created on the first result and reused afterwards. It reads
                    // mDaiFaData directly, so replacing that reference and calling
                    // notifyDataSetChanged is enough.
                    if (mMyAdapter == null) {
                        mMyAdapter = new MyAdapter();
                        mPullToRefreshListView.setAdapter(mMyAdapter);
                    } else {
                        mMyAdapter.notifyDataSetChanged();
                    }
                    // An empty page means there are no more rows. The counter is undone (an empty
                    // page 3 brings it back to 2) and pull-up is turned off.
                    if (daiFaData.Row.size() == 0) {
                        if (mCurrentPage > 1) {
                            mCurrentPage = mCurrentPage - 1;
                        }
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                case HANDLER_GETDAIFALISTFAIL:
                    CommonTools.setLoadingVisible(getActivity(), false);
                    mPullToRefreshListView.onRefreshComplete();
                    Toaster.show(getActivity().getString(R.string.error));
                    // Same rollback as for an empty page, so a retry asks for the page that
                    // failed; page 1 is never decremented.
                    if (mCurrentPage > 1) {
                        mCurrentPage = mCurrentPage - 1;
                    }

                    break;
            }

        }

    };

    class MyAdapter extends BaseAdapter {

        /**
         * 问题件列表
         */
        @Override
        public int getCount() {
            // Returns 0 until the first successful result is stored.
            if (mDaiFaData != null && mDaiFaData.Row != null) {
                return mDaiFaData.Row.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; getView reads rows straight from
            // mDaiFaData.Row by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // New item views are inflated and their TextViews cached in the tag; recycled views
            // reuse that cache.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_daifa_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.id = (TextView) convertView.findViewById(R.id.daifa_id);
                mViewHolder.name = (TextView) convertView.findViewById(R.id.daifa_wuliu);
                mViewHolder.time = (TextView) convertView.findViewById(R.id.daifa_time);
                mViewHolder.status = (TextView) convertView.findViewById(R.id.daifa_status);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.id.setText(mDaiFaData.Row.get(position).ExpNum);
            mViewHolder.name.setText(mDaiFaData.Row.get(position).Exp);
            mViewHolder.time.setText(mDaiFaData.Row.get(position).TakingTime);
            // Each known status code maps to a fixed label. Codes 4 and 5 are shown in red, codes
            // 1 to 3 in grey.
            if (mDaiFaData.Row.get(position).status.equals(STATUS_WAIT)) {
                mViewHolder.status.setText("物业收取");
                mViewHolder.status.setTextColor(getResources().getColor(R.color.grayAFAFAF));

            } else if (mDaiFaData.Row.get(position).status.equals(STATUS_JUSHOU)) {
                mViewHolder.status.setText("物业派送");
                mViewHolder.status.setTextColor(getResources().getColor(R.color.grayAFAFAF));

            } else if (mDaiFaData.Row.get(position).status.equals(STATUS_ZITI)) {
                mViewHolder.status.setText("用户签收");
                mViewHolder.status.setTextColor(getResources().getColor(R.color.grayAFAFAF));

            } else if (mDaiFaData.Row.get(position).status.equals(STATUS_QIANSHOU)) {
                mViewHolder.status.setText("用户拒签");
                mViewHolder.status.setTextColor(getResources().getColor(R.color.redF4553C));

            } else if (mDaiFaData.Row.get(position).status.equals(STATUS_WUREN)) {
                mViewHolder.status.setText("已退件");
                mViewHolder.status.setTextColor(getResources().getColor(R.color.redF4553C));

            }

            return convertView;
        }

    }

    /**
     * Holds an item view's TextViews in its tag, so findViewById runs only when the view is first
     * inflated.
     */
    class ViewHolder {
        public TextView id, name, time, status;
        public LinearLayout statusLin;
    }

}
