/*
 * Shows a pull-to-refresh list of sent parcels for the logged-in user, fetched eight rows per page
 * from the TAKING command. Pull-down and init() reset to page 1, and pull-up asks for the next
 * page; creatDaiFaList() posts the request, and the Volley callback forwards the outcome to
 * mHandler as one of three message codes. The handler then replaces or appends to mDaiFaData,
 * adjusts mCurrentPage and the pull mode, and refreshes MyAdapter. MyAdapter reads rows straight
 * from the shared mDaiFaData, so that field must be set before the adapter is created. Tapping a
 * row opens YiFaDetailActivity, and a row's button opens an evaluate or view-evaluation screen.
 */
package com.welrania.module.main.fragment.fajianfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.common.UserManager;
import com.welrania.module.BaseFragment;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.YiFaDetailActivity;
import com.welrania.module.main.fragment.data.DaiFaData;
import com.welrania.module.main.fragment.data.DaiFaDataRow;
import com.welrania.module.main.fragment.shoujianfragment.Evaluate;
import com.welrania.module.main.fragment.shoujianfragment.SearchEvaluate;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DaiFaYiFragment extends BaseFragment {

    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Current list contents, shared by the handler, the item click listener and MyAdapter; it
     * stays null until the first response arrives, and after an empty response it may hold a null
     * value or a null Row.
     */
    private DaiFaData mDaiFaData;
    private MyAdapter mMyAdapter;
    /**
     * One-based page sent as "Page"; it is incremented before a load-more request and stepped back
     * by one when that page comes back empty or fails.
     */
    private int mCurrentPage = 1;
    private boolean isLoadMore;// 用于区别下拉刷新 还是
    // 上拉加载更多
    private boolean isFirstShow;
    /**
     * Message codes posted from the network callback to mHandler, so list and view updates run on
     * the handler's thread.
     */
    private final int HANDLER_GETDAIFALIST = 10;
    private final int HANDLER_GETDAIFALIST_NULL = 12;
    private final int HANDLER_GETDAIFALISTFAIL = 11;
    /**
     * Row status codes; STATUS_YIFA is compared against each row's status in getView.
     */
    private final String STATUS_WAIT = "1";
    private final String STATUS_YIFA = "3";
    private final String STATUS_WENTI = "3";
    private final String STATUS_QIANSHOU = "4";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kuaididaifa_yi, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();

        mPullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.daifalist_yi);
        // Only pull-down is allowed until a non-empty page arrives, which switches the mode to
        // BOTH.
        mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always reloads from page 1, so the handler replaces mDaiFaData
                // instead of appending.
                mCurrentPage = 1;
                creatDaiFaList();
                isLoadMore = false;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; the handler's failure and empty cases
                // roll it back, so a retry asks for the same page again.
                mCurrentPage++;
                isLoadMore = true;
                creatDaiFaList();
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position counts the list view's pull-to-refresh header as row 0, so data row
                // i is at position i + 1; for example, tapping the first parcel gives position 1
                // and reads Row.get(0).
                String expnum = mDaiFaData.Row.get(position - 1).ExpNum;
                String company = mDaiFaData.Row.get(position - 1).Exp;
                String companyId = mDaiFaData.Row.get(position - 1).ExpId;
                String expnumId = mDaiFaData.Row.get(position - 1).id;
                Intent intent = new Intent();
                intent.putExtra("danhao", expnum);
                intent.putExtra("company", company);
                intent.putExtra("id", companyId);
                intent.putExtra("danhaoid", expnumId);
                intent.setClass(getActivity(), YiFaDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    private void creatDaiFaList() {

        // Base64.DEFAULT ends its output with a line break, and the substring drops that last
        // character before the value goes through CommonTools.charAt1 as "bcode".
        String strBase64 = new String(Base64.encode(UserManager.getMyActcode().getBytes(), Base64.DEFAULT));
        String trimmed = strBase64.substring(0, strBase64.length() - 1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("bcode", CommonTools.charAt1(trimmed));
        // "Count" fixes the page size at 8 rows, so page 3 covers rows 17 to 24 of the server's
        // list.
        params.put("Type", "2");
        params.put("Page", mCurrentPage + "");
        params.put("Count", "8");
        params.put("Aid", UserManager.getUserInfo().mAid);
        GetDataManager.post4(Urls.CmdGet.TAKING, params,
                new IVolleyResponse<DaiFaData>() {
                    @Override
                    public void onResponse(DaiFaData response) {
                        // A success needs a non-null response with code 1 and a non-null Row; an
                        // empty Row still counts as success, and the handler then treats it as the
                        // end of the data.
                        if (response != null && response.getCode() == 1 && response.Row != null) {
                            Message msg = Message.obtain();
                            msg.obj = response;
                            msg.what = HANDLER_GETDAIFALIST;
                            mHandler.sendMessage(msg);
                        } else if (response != null && response.getCode() == -1) {
                            // On code -1, LoginActivity.renewActc receives a retry of this same
                            // request and a prepared HANDLER_GETDAIFALIST_NULL message carrying
                            // the failed response.
                            LoginActivity.renewActc(new Runnable() {
                                @Override
                                public void run() {
                                    creatDaiFaList();
                                }
                            }, mHandler.obtainMessage(HANDLER_GETDAIFALIST_NULL, response));
                        } else {
                            // Any other outcome, including a null response or a null Row, goes to
                            // the no-data branch with the response, possibly null, as msg.obj.
                            Message msg = Message.obtain();
                            msg.obj = response;
                            msg.what = HANDLER_GETDAIFALIST_NULL;
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onErrorListener(VolleyError error) {
                        // Transport errors carry no data, so the handler only hides the loading
                        // state, shows an error and rolls back the page.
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
        // Each call restarts from page 1; the first call fetches directly with the loading
        // overlay, and later calls hand the reload to the list view's refreshing state, which is
        // handled by the pull-down listener.
        mCurrentPage = 1;
        if (!isFirstShow) {
            CommonTools.setLoadingVisible(getActivity(), true);
            if (CommonTools.isNetWorkAvailable()) {
                creatDaiFaList();
            } else {
                // Without a network, the request is never sent, so the overlay and refresh header
                // are cleared here; isFirstShow is still set, so the next init() goes through
                // setRefreshing().
                CommonTools.setLoadingVisible(getActivity(), false);
                mPullToRefreshListView.onRefreshComplete();
                Toaster.show(getActivity().getString(R.string.neterror));
            }
            isFirstShow = true;
        } else {
            mPullToRefreshListView.setRefreshing();
        }

    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_GETDAIFALIST:
                    // 列表获取成功
                    CommonTools.setLoadingVisible(getActivity(), false);
                    DaiFaData daiFaData = (DaiFaData) msg.obj;
                    mPullToRefreshListView.onRefreshComplete();
                    // isLoadMore reflects the last pull direction, so a pull-up response appends
                    // its rows to the existing list and a pull-down response replaces it.
                    if (isLoadMore) {
                        mDaiFaData.Row.addAll(daiFaData.Row);

                    } else {
                        mDaiFaData = daiFaData;

                    }
                    // The adapter is created once, on the first response that reaches this point,
                    // and later responses only notify it of the changed data.
                    if (mMyAdapter == null) {
                        mMyAdapter = new MyAdapter();
                        mPullToRefreshListView.setAdapter(mMyAdapter);
                    } else {
                        mMyAdapter.notifyDataSetChanged();
                    }
                    // An empty page ends paging: the page is stepped back, so after page 3 returns
                    // 0 rows mCurrentPage is 2 again, and pull-up is turned off until a non-empty
                    // page arrives.
                    if (daiFaData.Row.size() == 0) {
                        if (mCurrentPage > 1) {
                            mCurrentPage = mCurrentPage - 1;
                        }
                        mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
                    } else {
                        mPullToRefreshListView.setMode(Mode.BOTH);
                    }
                    break;
                case HANDLER_GETDAIFALIST_NULL:
                    // 暂无数据
                    CommonTools.setLoadingVisible(getActivity(), false);
                    mPullToRefreshListView.onRefreshComplete();
                    DaiFaData emptyData = (DaiFaData) msg.obj;
                    // isFirstShow is already true once init() has run, so the no-data toast shows
                    // on every no-data result that follows init().
                    if (isFirstShow) {
                        if (mMyAdapter == null) {
                            mMyAdapter = new MyAdapter();
                            mPullToRefreshListView.setAdapter(mMyAdapter);
                        } else {
                            mMyAdapter.notifyDataSetChanged();
                        }
                        Toaster.show("暂无数据");
                    }
                    // On a refresh, the list is replaced by the no-data response, which getCount()
                    // reports as 0 rows when it or its Row is null, and pull-up is turned off; on
                    // a load more, the existing rows stay and only the page is rolled back.
                    if (!isLoadMore) {
                        mDaiFaData = emptyData;
                        mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
                        if (mMyAdapter == null) {
                            mMyAdapter = new MyAdapter();
                            mPullToRefreshListView.setAdapter(mMyAdapter);
                        } else {
                            mMyAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (mCurrentPage > 1) {
                            mCurrentPage = mCurrentPage - 1;
                        }
                        Toaster.show("没有更多数据了");
                    }
                    break;
                case HANDLER_GETDAIFALISTFAIL:
                    // 网络错误
                    CommonTools.setLoadingVisible(getActivity(), false);
                    mPullToRefreshListView.onRefreshComplete();
                    Toaster.show(getActivity().getString(R.string.error));
                    // Rolling back here undoes the increment from onPullUpToRefresh, so a failed
                    // page 4 leaves mCurrentPage at 3 and the next pull-up requests page 4 again.
                    if (mCurrentPage > 1) {
                        mCurrentPage = mCurrentPage - 1;
                    }
            }
        }
    };

    // 模拟数据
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
                row.status = "1";
            } else {
                row.status = "2";
            }
            List.add(row);
        }

        daiFaData.Row = List;
        return daiFaData;
    }

    /**
     * Binds each row of mDaiFaData to a reused item view through a ViewHolder stored in the view's
     * tag.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list or a null Row counts as zero rows, so the adapter can be attached before
            // any data or after a no-data response.
            return mDaiFaData != null && mDaiFaData.Row != null ? mDaiFaData.Row.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from mDaiFaData by position, so getItem and getItemId are
            // not used by this screen.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder mViewHolder;
            // A new item view is inflated only when no recycled one is passed in, and its child
            // views are looked up once and cached in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.view_yifajian_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.name = (TextView) convertView.findViewById(R.id.yifajian_name);
                mViewHolder.phone = (TextView) convertView.findViewById(R.id.yifajian_phone);
                mViewHolder.address = (TextView) convertView.findViewById(R.id.yifajian_wuliu);
                mViewHolder.time = (TextView) convertView.findViewById(R.id.yifajian_gettime);
                mViewHolder.money = (TextView) convertView.findViewById(R.id.yifajian_money);
                mViewHolder.dingnum = (TextView) convertView.findViewById(R.id.yifajian_danhao);
                mViewHolder.expnum = (TextView) convertView.findViewById(R.id.yifajian_expnum);
                mViewHolder.status = (TextView) convertView.findViewById(R.id.yifajian_jutime);
                mViewHolder.bt_yifajian = (Button) convertView.findViewById(R.id.bt_yifajian);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.name.setText(mDaiFaData.Row.get(position).Sname);
            mViewHolder.phone.setText(mDaiFaData.Row.get(position).Smobile);
            mViewHolder.address.setText(mDaiFaData.Row.get(position).Saddress);
            mViewHolder.time.setText(mDaiFaData.Row.get(position).TakingTime);
            mViewHolder.dingnum.setText(mDaiFaData.Row.get(position).OrderNum);
            mViewHolder.expnum.setText(mDaiFaData.Row.get(position).ExpNum);
            mViewHolder.status.setText(mDaiFaData.Row.get(position).ptime);
            // Leave_statu decides the button: "1" opens Evaluate, "2" opens SearchEvaluate, and
            // "3" hides the button; any other value leaves the button exactly as the recycled view
            // last had it.
            final String status = mDaiFaData.Row.get(position).Leave_statu;
            // Rows whose status equals STATUS_YIFA ("3") show the collection label in gray in the
            // money field; other rows leave it empty.
            mViewHolder.money.setText("");
            if (mDaiFaData.Row.get(position).status.equals(STATUS_YIFA)) {
                mViewHolder.money.setText("快递公司揽收");
                mViewHolder.money.setTextColor(getResources().getColor(R.color.grayAFAFAF));
            }
            if (status.equals("1")) {//评价
                mViewHolder.bt_yifajian.setText("评价");
                mViewHolder.bt_yifajian.setVisibility(View.VISIBLE);
                mViewHolder.bt_yifajian.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), Evaluate.class);
                        // The click reads the row again through the final position, so it uses
                        // whatever mDaiFaData holds when the button is tapped, not when the view
                        // was bound.
                        intent.putExtra("ExpNum", mDaiFaData.Row.get(position).ExpNum);
                        intent.putExtra("Exp", mDaiFaData.Row.get(position).Exp);
                        intent.putExtra("Orderid", mDaiFaData.Row.get(position).id);
                        // The extra flags "yizhifu" and "fajianleave" are passed to Evaluate with
                        // fixed string values.
                        intent.putExtra("yizhifu", "flagYiZhiFu");
                        intent.putExtra("fajianleave", "fajianleave");
                        startActivity(intent);
                    }
                });
            } else if (status.equals("2")) {//查看评价
                mViewHolder.bt_yifajian.setText("查看评价");
                mViewHolder.bt_yifajian.setVisibility(View.VISIBLE);
                mViewHolder.bt_yifajian.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SearchEvaluate.class);
                        intent.putExtra("ExpNum", mDaiFaData.Row.get(position).ExpNum);
                        intent.putExtra("Exp", mDaiFaData.Row.get(position).Exp);
                        intent.putExtra("Orderid", mDaiFaData.Row.get(position).id);
                        // SearchEvaluate receives the same three parcel extras plus its own
                        // "fajianzhifu" flag.
                        intent.putExtra("fajianzhifu", "fajianzhifu");
                        startActivity(intent);
                    }
                });
            } else if (status.equals("3")) {
                mViewHolder.bt_yifajian.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds the nine child views of one item layout so getView skips findViewById on recycled
     * views.
     */
    class ViewHolder {
        public TextView name;
        public TextView phone;
        public TextView address;
        public TextView time;
        public TextView dingnum;
        public TextView expnum;
        public TextView money;
        public TextView status;
        public Button bt_yifajian;
    }
}
