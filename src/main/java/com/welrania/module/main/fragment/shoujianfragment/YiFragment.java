/*
 * Shows a paged, pull-to-refresh list of the user's received parcels and lets each row open an
 * evaluate or view-evaluation screen. `init` starts the first load, and pull gestures call
 * `creatDaiShouList`, which posts one page request built from the encoded user code, the page
 * number and the user's `mAid`. Successful pages and failures go through `mHandler`. The handler
 * either replaces or appends to `mDaiShouData`, refreshes `MyAdapter` and switches the list
 * between pull-down-only and pull-both-ways. `mCurrentPage`, `isLoadMore` and `mDaiShouData` are
 * shared between the pull listeners, the network callback, the handler and the adapter.
 */
package com.welrania.module.main.fragment.shoujianfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.common.UserManager;
import com.welrania.module.BaseFragment;
import com.welrania.module.login.LoginActivity;
import com.welrania.module.main.fragment.data.DaiShouData;
import com.welrania.net.GetDataManager;
import com.welrania.net.IVolleyResponse;
import com.welrania.net.Urls;
import com.welrania.net.volley.VolleyError;
import com.welrania.tools.CommonTools;
import com.welrania.tools.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class YiFragment extends BaseFragment {

    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Rows the adapter draws. Null until the first response. Replaced on a first load or refresh,
     * and appended to on a load-more.
     */
    private  DaiShouData mDaiShouData;
    private MyAdapter mMyAdapter;
    /**
     * `isFirstShow` becomes true after the first `init`, so later `init` calls refresh instead of
     * loading directly. `isLoadMore` is read when a response is handled, to choose append versus
     * replace.
     */
    private boolean isFirstShow,isLoadMore;
    /**
     * One-based page number sent in each request. It is raised before a load-more and lowered back
     * when that page comes back empty or fails, so the next pull asks for the same page again.
     */
    private int mCurrentPage = 1;

    /**********************--------HANDLER METHOD 开始-----------**********************/
    /* Handler Message */
    private final int HANDLER_GETLIST = 1;
    /**
     * `msg.what` codes sent to `mHandler` for a received page and for a failed request.
     */
    private final int HANDLER_GETLISTFAIL = 2;

    /**
     * Created with the no-argument `Handler`, so `handleMessage` runs on the `Looper` of the
     * thread that built the fragment. All list and adapter updates from network results are
     * funnelled through here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_GETLIST:

                    CommonTools.setLoadingVisible(getActivity(), false);
                    DaiShouData daiShouData = (DaiShouData) msg.obj;
                    mPullToRefreshListView.onRefreshComplete();
                    if (isLoadMore) { // 加載更多，在原先的基礎上累加數據
                        // Appending needs `mDaiShouData` from an earlier successful page; each
                        // page adds at most the 8 rows asked for.
                        mDaiShouData.Row.addAll(daiShouData.Row);
                    } else {
                        mDaiShouData = daiShouData;
                    }

                    // The adapter is created and attached on the first page only; later pages just
                    // notify it so the list redraws from `mDaiShouData`.
                    if (mMyAdapter == null) {
                        mMyAdapter = new MyAdapter();
                        mPullToRefreshListView.setAdapter(mMyAdapter);
                    } else {
                        mMyAdapter.notifyDataSetChanged();
                    }

                    // An empty page means there is nothing further. For example, pulling up to
                    // page 3 and getting 0 rows drops `mCurrentPage` back to 2 and turns off
                    // pull-up until a refresh returns rows again.
                    if (daiShouData.Row.size() == 0) {
                        if (mCurrentPage > 1) {
                            mCurrentPage--;
                        }
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                case HANDLER_GETLISTFAIL:

                    CommonTools.setLoadingVisible(getActivity(), false);
                    mPullToRefreshListView.onRefreshComplete();

                    Toaster.show(getActivity().getString(R.string.error));
                    // A failed request undoes the page increment of a load-more; page 1 is never
                    // lowered below 1.
                    if (mCurrentPage > 1) {
                        mCurrentPage--;
                    }
                    break;
            }
        }
    };
    /**********************--------HANDLER METHOD 结束-----------**********************/


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated without a parent; the list inside it is found later through the
        // activity.
        return inflater.inflate(R.layout.fragment_kuaidi_yi, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is looked up in the activity's view tree, so this needs the fragment's layout
        // already attached there.
        mPullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.daishoulist_yi);

        // 设置刷新模式
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                        // A pull-down always restarts from page 1.
                        mCurrentPage = 1;
                        creatDaiShouList();

                        // The flag is set after the request call but is only read when the
                        // response is handled, where it selects replace rather than append.
                        isLoadMore = false;
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Raised first so the request below asks for the next page; the handler or
                        // the failure path lowers it again if that page yields nothing.
                        mCurrentPage++;

                        isLoadMore = true;
                        creatDaiShouList();

                    }
                });


    }
    /**
     * Builds and posts one page request. Base64 encoding with `DEFAULT` ends in a newline, which
     * the `substring` drops: for example "abc" becomes "YWJj\n", then "YWJj", before `charAt1` is
     * applied.
     */
    private void creatDaiShouList() {
        String bencode = UserManager.getMyActcode();
        byte[] btstr = bencode.getBytes();
        bencode = new String(Base64.encode(btstr, Base64.DEFAULT));
        bencode = bencode.substring(0, bencode.length() - 1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("bcode", CommonTools.charAt1(bencode));
        // Type "2" selects this list on the `DISPATCH` command, and Count "8" is the page size the
        // roll-back logic assumes.
        params.put("Type","2");
        params.put("Page",""+mCurrentPage);
        params.put("Count","8");
        params.put("Aid", UserManager.getUserInfo().mAid);

        GetDataManager.post4(Urls.CmdGet.DISPATCH, params,
                new IVolleyResponse<DaiShouData>() {
                    @Override
                    public void onResponse(DaiShouData response) {
                        // Only a code of 1 with a non-null `Row` counts as a page; it is handed to
                        // the handler as `msg.obj`.
                        if(response!=null&&response.getCode()==1&&response.Row!=null) {
                            //获取成功
                            Message msg = Message.obtain();
                            msg.obj = response;
                            msg.what = HANDLER_GETLIST;
                            mHandler.sendMessage(msg);
                        }else{
                            // A -1 code renews the code and repeats the same request with the same
                            // page and isLoadMore once the new code is stored.
                            if(response!=null&&response.getCode()==-1){//bcode无效重新生成
                                // `renewActc` gets a rerun of this same request and a prepared
                                // failure message for the handler.
                                LoginActivity.renewActc(new Runnable() {
                                    @Override
                                    public void run() {
                                        creatDaiShouList();
                                    }
                                }, mHandler.obtainMessage(HANDLER_GETLISTFAIL));
                            }else{
                                // Other codes are handled here directly in the callback, not
                                // through `mHandler`. The spinner and the pull state are cleared
                                // first.
                                CommonTools.setLoadingVisible(getActivity(), false);
                                mPullToRefreshListView.onRefreshComplete();
                                DaiShouData daiShouData = response;
                                // After the first `init`, the adapter is attached or notified and
                                // a no-data toast is shown.
                                if(isFirstShow) {
                                    if (mMyAdapter == null) {
                                        mMyAdapter = new MyAdapter();
                                        mPullToRefreshListView.setAdapter(mMyAdapter);
                                    } else {
                                        mMyAdapter.notifyDataSetChanged();
                                    }
                                    Toaster.show("暂无数据");
                                }
                                if (!isLoadMore) { // 初次加載或刷新動作
                                    // On a first load or refresh the response replaces the list
                                    // even though it is not a success. `getCount` guards a null
                                    // object or null `Row`, so the list then shows empty.
                                    mDaiShouData = daiShouData;
                                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                                    if (mMyAdapter == null) {
                                        mMyAdapter = new MyAdapter();
                                        mPullToRefreshListView.setAdapter(mMyAdapter);
                                    } else {
                                        mMyAdapter.notifyDataSetChanged();
                                    }
                                }

                                else {
                                    // On a load-more the data is kept, the page increment is
                                    // undone and a no-more-data toast is shown.
                                    if (mCurrentPage > 1) {
                                        mCurrentPage--;
                                    }
                                    Toaster.show("没有更多数据了");
                                }
                            }
                        }

                    }

                    @Override
                    public void onErrorListener(VolleyError error) {
                        // Transport errors take the same handler path as a failed page: hide the
                        // spinner, end the pull and roll back the page.
                        mHandler.sendEmptyMessage(HANDLER_GETLISTFAIL);
                    }

                }, DaiShouData.class, getTag());


    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void init() {
        // The first call loads page 1 directly with a spinner, and only when the network is
        // available. Later calls use `setRefreshing`, which drives the pull-down listener and so
        // also resets to page 1 and replaces the data.
        mCurrentPage = 1;
        if(!isFirstShow){
            CommonTools.setLoadingVisible(getActivity(), true);
            if (CommonTools.isNetWorkAvailable()) {
                creatDaiShouList();
            } else {
                CommonTools.setLoadingVisible(getActivity(), false);
                Toaster.show(getActivity().getString(R.string.neterror));
            }
            isFirstShow = true;
        }else {
            mPullToRefreshListView.setRefreshing();
        }
    }

    /********************************--------ADAPETE--------******************************/
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while no data has arrived or `Row` is null, so the list can be attached
            // before the first page.
            return mDaiShouData != null && mDaiShouData.Row != null ? mDaiShouData.Row.size() : 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_daishouyi_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.id = (TextView) convertView.findViewById(R.id.daishou_id);
                mViewHolder.name = (TextView) convertView.findViewById(R.id.daishou_wuliu);
                mViewHolder.time = (TextView) convertView.findViewById(R.id.daishou_time);
                mViewHolder.evaluate = (Button)convertView.findViewById(R.id.yishou_evaluate);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            mViewHolder.id.setText(mDaiShouData.Row.get(position).ExpNum);
            mViewHolder.name.setText(mDaiShouData.Row.get(position).Exp);
            mViewHolder.time.setText(mDaiShouData.Row.get(position).Ptime);

            // The status picks the button: "1" opens `Evaluate`, "2" opens `SearchEvaluate`, and
            // "3" hides the button while keeping its space.
            final String status = mDaiShouData.Row.get(position).Leave_statu;
            if(status.equals("1")){
                mViewHolder.evaluate.setText("评价");
                mViewHolder.evaluate.setVisibility(View.VISIBLE);
                mViewHolder.evaluate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(getActivity(),Evaluate.class);
                        // The listener reads from `mDaiShouData` when clicked, so it uses whatever
                        // row sits at that position at click time.
                        intent.putExtra("ExpNum", mDaiShouData.Row.get(position).ExpNum);
                        intent.putExtra("Exp", mDaiShouData.Row.get(position).Exp);
                        intent.putExtra("Orderid",mDaiShouData.Row.get(position).id);
                        intent.putExtra("shoujian","shoujian");
                        intent.putExtra("shoujianLeave","shoujianLeave");
                        startActivity(intent);
                    }
                });
            }else if(status.equals("2")){
                mViewHolder.evaluate.setText("查看评价");
                mViewHolder.evaluate.setVisibility(View.VISIBLE);
                mViewHolder.evaluate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(getActivity(),SearchEvaluate.class);
                        intent.putExtra("ExpNum", mDaiShouData.Row.get(position).ExpNum);
                        intent.putExtra("Exp", mDaiShouData.Row.get(position).Exp);
                        intent.putExtra("Orderid",mDaiShouData.Row.get(position).id);
                        intent.putExtra("shoujianchakan","shoujianchakan");
                        startActivity(intent);
                    }
                });
            }else if(status.equals("3")){
                mViewHolder.evaluate.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Holds the three text views and the button of one row view so `getView` skips repeated
         * `findViewById` calls.
         */
        class ViewHolder {
            public TextView id,name,time;
            public Button evaluate;

        }
    }
}
