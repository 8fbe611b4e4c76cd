/*
 * Shows a paged, pull-to-refresh list of parcel problem records, each row showing number, carrier,
 * time and a colored status label. `init` or a pull gesture calls `creatWenTiList`, which posts
 * one page request with the encoded user code and page number. Every outcome reaches `mHandler`:
 * success replaces or appends to `mDaiFaData` and refreshes `MyAdapter`, while any failure hides
 * the spinner, ends the pull and rolls back the page. `mCurrentPage` and `isLoadMore` are shared
 * between the pull listeners and the handler.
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

public class WenTiWeiFragment extends BaseFragment {

    private PullToRefreshListView mPullToRefreshListView;
    /**
     * It is null until the first successful page.
     */
    private DaiFaData mDaiFaData;private MyAdapter mMyAdapter;
    /**
     * `isFirstShow` turns later `init` calls into refreshes. `isLoadMore` decides, at handling
     * time, whether a page is appended or replaces the data.
     */
    private boolean isFirstShow,isLoadMore;
    /**
     * One-based page sent with each request. It is raised before a pull-up and lowered again on an
     * empty page or a failure.
     */
    private int mCurrentPage = 1;

    /**********************--------HANDLER METHOD 开始-----------**********************/
    /* Handler Message */
    private final int HANDLER_GETDAIFALIST = 10;
    /**
     * `msg.what` codes for a received page and for any failure, including non-success codes.
     */
    private final int HANDLER_GETDAIFALISTFAIL = 11;

    /* defines what status return by data server */
    private final String STATUS_WAIT = "1";
    private final String STATUS_JUSHOU = "2";
    private final String STATUS_WENTI = "3";
    private final String STATUS_QIANSHOU = "4";
    private final String STATUS_NOQIANSHOU = "5";

    /**
     * Runs on the `Looper` of the thread that created the fragment; every network outcome of this
     * fragment is applied to the list here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_GETDAIFALIST:

                    CommonTools.setLoadingVisible(getActivity(), false);
                    DaiFaData daiFaData = (DaiFaData) msg.obj;
                    mPullToRefreshListView.onRefreshComplete();
                    // Appending needs mDaiFaData from an earlier successful page.
                    if (isLoadMore) { // 加載更多，在原先的基礎上累加數據
                        mDaiFaData.Row.addAll(daiFaData.Row);
                    } else {
                        mDaiFaData = daiFaData;
                    }

                    if (mMyAdapter == null) {
                        mMyAdapter = new MyAdapter();
                        mPullToRefreshListView.setAdapter(mMyAdapter);
                    } else {
                        mMyAdapter.notifyDataSetChanged();
                    }

                    // With 0 rows the list allows only pull-down. For example, a pull-up to page 4
                    // that returns nothing sets the page back to 3.
                    if (daiFaData.Row.size() == 0) {
                        if (mCurrentPage > 1) {
                            mCurrentPage--;
                        }
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        // Any non-empty page leaves the list in `BOTH` mode, so pulling up can
                        // fetch the next page.
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;

                case HANDLER_GETDAIFALISTFAIL:

                    CommonTools.setLoadingVisible(getActivity(), false);
                    mPullToRefreshListView.onRefreshComplete();

                    Toaster.show(getActivity().getString(R.string.error));
                    // Undoes the increment of a failed load-more; the first page stays at 1.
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


        return inflater.inflate(R.layout.fragment_kuaidiwenti_wei, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArguments();
        // Found through the activity's view tree, so the fragment's layout must already be
        // attached there.
        mPullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.wentilist_wei);

        // 设置刷新模式
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                        // A pull-down restarts at page 1; `isLoadMore` is cleared after the call
                        // but is read only when the response is handled.
                        mCurrentPage = 1;
                        creatWenTiList();
                        isLoadMore = false;
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Raised before the request so it asks for the next page.
                        mCurrentPage++;

                        isLoadMore = true;
                        creatWenTiList();
                    }
                });
    }
    /**
     * Same request shape as the received-parcel list. Base64 with `DEFAULT` appends a newline that
     * the `substring` removes, so "abc" becomes "YWJj" before `charAt1`.
     */
    private void creatWenTiList() {

        String bencode = UserManager.getMyActcode();
        byte[] btstr = bencode.getBytes();
        bencode = new String(Base64.encode(btstr, Base64.DEFAULT));
        bencode = bencode.substring(0, bencode.length() - 1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("bcode", CommonTools.charAt1(bencode));
        // Type "1" on the `PROBLEM` command, with 8 rows per page.
        params.put("Type","1");
        params.put("Page",""+mCurrentPage);
        params.put("Count","8");
        params.put("Aid", UserManager.getUserInfo().mAid);

        GetDataManager.post4(Urls.CmdGet.PROBLEM, params,
                new IVolleyResponse<DaiFaData>() {
                    @Override
                    public void onResponse(DaiFaData response) {
                        // A page counts only with code 1 and a non-null `Row`; anything else is a
                        // renewal or a failure.
                        if(response!=null&&response.getCode()==1&&response.Row!=null) {
                            //获取成功
                            Message msg = Message.obtain();
                            msg.obj = response;
                            msg.what = HANDLER_GETDAIFALIST;
                            mHandler.sendMessage(msg);
                        }else{
                            // A -1 code renews the code and resends with the same page once the
                            // new code is stored.
                            if(response!=null&&response.getCode()==-1){//bcode无效重新生成
                                // Code -1 gives `renewActc` a rerun of this request and a prepared
                                // failure message.
                                LoginActivity.renewActc(new Runnable() {
                                    @Override
                                    public void run() {
                                        creatWenTiList();
                                    }
                                }, mHandler.obtainMessage(HANDLER_GETDAIFALISTFAIL));
                            }else{
                                // Every other code, including a null response, is treated as a
                                // failure and keeps the current list.
                                mHandler.sendEmptyMessage(HANDLER_GETDAIFALISTFAIL);
                            }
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
        // The first call shows the spinner and loads page 1 directly, with no network check. Later
        // calls start a pull-down refresh through the list.
        mCurrentPage = 1;
        if(!isFirstShow){
            CommonTools.setLoadingVisible(getActivity(), true);
            creatWenTiList();
            isFirstShow = true;
        }else {
            mPullToRefreshListView.setRefreshing();
        }
    }

    /**
     * Builds five fixed sample rows: indexes 0 and 2 get status "2" and the rest status "1".
     */
    public DaiFaData getJia(){
        DaiFaData daiFaData=new DaiFaData();
        ArrayList<DaiFaDataRow> List=new ArrayList<DaiFaDataRow>();
        for(int i=0;i<5;i++){
            DaiFaDataRow row=new DaiFaDataRow();
            row.TakingTime="2011-01-01";
            row.Exp="顺丰快递";
            row.ExpNum="100389322";
            row.id="1";
            if(i==0||i==2){
                row.status="2";
            }else{
                row.status="1";
            }
            List.add(row);
        }
        daiFaData.Row=List;
        return daiFaData;
    }


    /********************************--------ADAPETE--------******************************/
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports 0 until a page has arrived, which lets the adapter be attached safely.
            return mDaiFaData != null && mDaiFaData.Row != null ? mDaiFaData.Row.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Maps the status string to a label. "1" to "3" are shown in grey and "4" and "5" in red;
         * any other value leaves the label as the recycled view had it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_daifa_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.id = (TextView) convertView.findViewById(R.id.daifa_id);
                mViewHolder.name = (TextView) convertView.findViewById(R.id.daifa_wuliu);
                mViewHolder.time = (TextView) convertView.findViewById(R.id.daifa_time);
                mViewHolder.status = (TextView)convertView.findViewById(R.id.daifa_status);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            mViewHolder.id.setText(mDaiFaData.Row.get(position).ExpNum);
            mViewHolder.name.setText(mDaiFaData.Row.get(position).Exp);
            mViewHolder.time.setText(mDaiFaData.Row.get(position).TakingTime);

            if(mDaiFaData.Row.get(position).status.equals("1")){
                mViewHolder.status.setText("待付款");
                mViewHolder.status.setTextColor(getResources().getColor(R.color.grayAFAFAF));
            }else if(mDaiFaData.Row.get(position).status.equals("2")){
                mViewHolder.status.setText("物业揽收");
                mViewHolder.status.setTextColor(getResources().getColor(R.color.grayAFAFAF));
            }else if(mDaiFaData.Row.get(position).status.equals("3")){
                mViewHolder.status.setText("物业已发");
                mViewHolder.status.setTextColor(getResources().getColor(R.color.grayAFAFAF));
            }else if(mDaiFaData.Row.get(position).status.equals("4")){
                mViewHolder.status.setText("快递拒收");
                mViewHolder.status.setTextColor(getResources().getColor(R.color.redF4553C));
            }else if(mDaiFaData.Row.get(position).status.equals("5")){
                mViewHolder.status.setText("退件退款");
                mViewHolder.status.setTextColor(getResources().getColor(R.color.redF4553C));
            }
            return convertView;
        }
    }

    /**
     * Caches the four text views of one row view, stored as the view's tag.
     */
    class ViewHolder {
        public TextView id,name,time,status;

    }
}
