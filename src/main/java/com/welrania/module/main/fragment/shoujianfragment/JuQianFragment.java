/*
 * Lists the current user's rejected parcels (request Type 3), eight per page, in a pull-to-refresh
 * list. init starts the first load, or later a refresh; pulling down resets to page 1 and pulling
 * up asks for the next page with isLoadMore set. creatDaiShouList posts the request: good replies
 * go to mHandler, which replaces or appends rows in mDaiShouData and refreshes MyAdapter, while a
 * code of -1 renews the activation code and repeats the call. mCurrentPage is stepped back
 * whenever a page yields nothing or fails, so the next pull-up asks for the same page again.
 */
package com.welrania.module.main.fragment.shoujianfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class JuQianFragment extends BaseFragment {

    /**
     * Created lazily by the first reply that reaches the adapter code; after that only
     * notifyDataSetChanged is called.
     */
    private MyAdapter mMyAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Rows shown by the adapter; replaced on a refresh and extended on a load-more.
     */
    private DaiShouData mDaiShouData;

    // 页数
    private int mCurrentPage = 1;
    /**
     * Set by the first init call; later init calls refresh the list instead of loading directly.
     */
    private boolean isFirstShow;
    /**
     * True while the outstanding request is a pull-up page, so its reply is appended rather than
     * replacing the list.
     */
    private boolean isLoadMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kuaidi_juqian, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is looked up in the host activity's view tree and starts with pull-down only,
        // until a page with rows enables pull-up.
        mPullToRefreshListView = (PullToRefreshListView) this.getActivity()
                .findViewById(R.id.daishoulist_weiqian);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-down restarts at page 1 and replaces the rows.
                        mCurrentPage = 1;
                        creatDaiShouList();
                        isLoadMore = false;
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-up asks for the next page; failures and empty pages step
                        // mCurrentPage back again.
                        mCurrentPage++;
                        isLoadMore = true;
                        creatDaiShouList();
                    }
                });

    }

    // 获取拒签快递列表
    private void creatDaiShouList() {
        // Base64.DEFAULT ends with a newline, which the substring drops before charAt1; the code
        // is reread on each call, so the retry after renewal sends the renewed value.
        String str = UserManager.getMyActcode();
        byte[] bc = Base64.encode(str.getBytes(), Base64.DEFAULT);
        String bcode = new String(bc);
        bcode = bcode.substring(0, bcode.length() - 1);
        bcode = CommonTools.charAt1(bcode);
        Map<String, String> params = new HashMap<String, String>();
        params.put("bcode", bcode);
        params.put("Type", "3");
        // Page is 1-based and Count fixes the page size at 8 rows.
        params.put("Page", mCurrentPage + "");
        params.put("Count", "8");
        params.put("Aid", UserManager.getUserInfo().mAid);
        GetDataManager.post4(Urls.CmdGet.DISPATCH, params,
                new IVolleyResponse<DaiShouData>() {
                    @Override
                    public void onResponse(DaiShouData response) {
                        // Row must also be present; a code-1 reply without rows falls through to
                        // the inline branch below.
                        if (!(response == null) && response.getCode() == 1 && response.Row != null) {
                            Message msg = Message.obtain();
                            msg.obj = response;
                            msg.what = HANDLER_GETLIST;
                            mHandler.sendMessage(msg);
                        } else {
                            if (response != null && response.getCode() == -1) {
                                LoginActivity.renewActc(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After -1, the code is renewed and the same page is
                                        // requested again.
                                        creatDaiShouList();
                                    }
                                }, mHandler.obtainMessage(HANDLER_GETLISTFAIL));
                            } else {
                                // Any other reply (null, or a code other than 1 and -1) is handled
                                // here instead of through mHandler: loading and refresh are
                                // stopped and, once isFirstShow is set, a no-data toast is shown.
                                CommonTools
                                        .setLoadingVisible(getActivity(), false);
                                mPullToRefreshListView.onRefreshComplete();
                                DaiShouData daiShouData = response;
                                if (isFirstShow) {
                                    if (mMyAdapter == null) {
                                        mMyAdapter = new MyAdapter();
                                        mPullToRefreshListView
                                                .setAdapter(mMyAdapter);
                                    } else {
                                        mMyAdapter.notifyDataSetChanged();
                                    }
                                    Toaster.show("暂无数据");
                                }
                                // A refresh stores the reply even if it is null, which getCount
                                // reports as 0 rows, and keeps pull-up off; a failed load-more
                                // keeps the old rows and steps the page back, for example from 4
                                // to 3.
                                if (!isLoadMore) {
                                    mDaiShouData = daiShouData;
                                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    if (mMyAdapter == null) {
                                        mMyAdapter = new MyAdapter();
                                        mPullToRefreshListView
                                                .setAdapter(mMyAdapter);
                                    } else {
                                        mMyAdapter.notifyDataSetChanged();
                                    }
                                } else {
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
                        // Network errors share the handler's failure branch with renewal failures.
                        mHandler.sendEmptyMessage(HANDLER_GETLISTFAIL);
                    }
                }, DaiShouData.class, this.getTag());
    }

    private final int HANDLER_GETLIST = 1;
    private final int HANDLER_GETLISTFAIL = 2;
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case HANDLER_GETLIST:
                CommonTools.setLoadingVisible(getActivity(), false);
                final DaiShouData daiShouData = (DaiShouData) msg.obj;
                mPullToRefreshListView.onRefreshComplete();

                // Mode BOTH, which allows a pull-up, is only set below once mDaiShouData holds a
                // page, so the append has a list to extend.
                if (isLoadMore) {
                    mDaiShouData.Row.addAll(daiShouData.Row);
                } else {
                    mDaiShouData = daiShouData;
                }
                // 初始化自定义的adapter
                if (mMyAdapter == null) {
                    mMyAdapter = new MyAdapter();
                    mPullToRefreshListView.setAdapter(mMyAdapter);
                } else {
                    mMyAdapter.notifyDataSetChanged();
                }

                // An empty page marks the end: the page number is stepped back and pull-up is
                // switched off, while any rows re-enable it. For example, a pull-up to page 3 that
                // returns 0 rows leaves mCurrentPage at 2, so the next pull-up asks for page 3
                // again.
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
                // The greater-than-1 guard keeps mCurrentPage from going below 1 when page 1
                // fails.
                if (mCurrentPage > 1) {
                    mCurrentPage--;
                }
                break;
            default:
                break;
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void init() {
        mCurrentPage = 1;
        // Only the first call fetches directly, showing the loading indicator and checking the
        // network first; isFirstShow is set even when the network is missing, so later calls go to
        // setRefreshing.
        if (!isFirstShow) {
            CommonTools.setLoadingVisible(getActivity(), true);
            if (CommonTools.isNetWorkAvailable()) {
                creatDaiShouList();
            } else {
                CommonTools.setLoadingVisible(getActivity(), false);
                Toaster.show(getActivity().getString(R.string.neterror));
            }
            isFirstShow = true;
        } else {
            mPullToRefreshListView.setRefreshing();

        }
    }

    // 自定义的adapter
    class MyAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Rows are inflated once and their TextViews cached in a ViewHolder tag, which
            // recycled views reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.view_daishouju_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.id = (TextView) convertView
                        .findViewById(R.id.daishou_id);
                mViewHolder.name = (TextView) convertView
                        .findViewById(R.id.daishou_wuliu);
                mViewHolder.time = (TextView) convertView
                        .findViewById(R.id.daishou_time);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // Each row shows the tracking number, the company name with a colon, and a sentence
            // built from the number, company and contact phone of the same entry.
            mViewHolder.id
                    .setText(mDaiShouData.Row.get(position).ExpNum);
            mViewHolder.name
                    .setText(mDaiShouData.Row.get(position).Exp
                            + ":");
            mViewHolder.time
                    .setText("您好，您的快递单号为"
                            + mDaiShouData.Row.get(position).ExpNum
                            + "的快递已经被拒签。\n快递公司："
                            + mDaiShouData.Row.get(position).Exp
                            + "。 如有疑问请致电客服："
                            + mDaiShouData.Row.get(position).Phone);

            return convertView;
        }

        @Override
        public int getCount() {
            // Null data or null rows count as an empty list, which covers a refresh that stored a
            // null reply.
            return (mDaiShouData != null && mDaiShouData.Row != null) ? mDaiShouData.Row.size()

            : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }

    class ViewHolder {
        public TextView id;
        public TextView name;
        public TextView time;
        public ImageView img;
    }
}
