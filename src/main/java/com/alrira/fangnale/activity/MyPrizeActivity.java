/*
 * Shows the user's prizes as a paged list fetched over HTTP, and appends the next page whenever
 * CustomScrollView reports that it scrolled to its end. getPrizeData loads page 1, creates the
 * adapter and only then installs the scroll listener, so loadMoreData can rely on prizeBeanList
 * and prizeListAdapter existing. The shared fields page and totalPage decide what is requested
 * next, and setListViewHeightBasedOnChildren resizes the ListView after every successful reply. A
 * reply with code 1000 calls logout, which may revoke a WeChat or QQ authorization and then blanks
 * the stored token.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.PrizeListAdapter;
import com.alrira.fangnale.bean.PrizeBean;
import com.alrira.fangnale.bean.PrizeListBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.view.CustomScrollView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class MyPrizeActivity extends Activity implements View.OnClickListener {

    /**
     * The list backing prizeListAdapter. It is assigned from the first reply and grown in place by
     * loadMoreData, and it is null until page 1 succeeds.
     */
    private List<PrizeBean> prizeBeanList;
    private PrizeListAdapter prizeListAdapter;

    private CustomScrollView customScrollView;

    private ListView prizeListView;

    /**
     * The current page and the server's page count. Both start at 1 and are replaced from each
     * successful reply, and the next request asks for page + 1.
     */
    private int page=1;
    private int totalPage=1;

    /**
     * loadMoreView doubles as the in-flight marker for a next-page request. noMoreView appears
     * once page reaches totalPage and stays visible.
     */
    private RelativeLayout loadMoreView;
    private LinearLayout noMoreView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_prize);

        findViewById(R.id.my_prize_exit).setOnClickListener(this);

        customScrollView = (CustomScrollView) findViewById(R.id.prize_scroll);
        prizeListView = (ListView) findViewById(R.id.prize_list);

        loadMoreView = (RelativeLayout) findViewById(R.id.load_more);
        noMoreView = (LinearLayout) findViewById(R.id.no_more);

        //获取数据
        getPrizeData();
    }

    private void getPrizeData(){
        // The initial request is always for page 1, with ApiUtils.addParams applied to the URL
        // before the asynchronous GET.
        String url = NetConstant.PRIZE_LIST+"?page=1";
        url = ApiUtils.addParams(MyPrizeActivity.this, url);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failure here only toasts. The scroll listener is never installed, so this
                // screen cannot start any later page load.
                Toast.makeText(MyPrizeActivity.this,"网络连接失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                try{
                    PrizeListBean prizeListBean = PrizeListBean.fromJSONData(response);
                    int code = prizeListBean.code;
                    String msg = prizeListBean.msg;
                    // Only code 1 counts as success. Other codes toast the server's msg, and code
                    // 1000 also logs out.
                    if(code==1){
                        page = prizeListBean.page;
                        totalPage = prizeListBean.totalPage;
                        prizeBeanList = prizeListBean.prizeBeanList;
                        // The adapter is created here over the reply's list, replacing any
                        // previous adapter.
                        prizeListAdapter = new PrizeListAdapter(MyPrizeActivity.this, prizeBeanList);
                        prizeListView.setAdapter(prizeListAdapter);
                        prizeListAdapter.notifyDataSetChanged();

                        setListViewHeightBasedOnChildren(prizeListView);

                        // Example: a reply with page 1 and totalPage 1 shows the no-more footer
                        // immediately, and the listener never requests anything.
                        if(page>=totalPage){
                            noMoreView.setVisibility(View.VISIBLE);
                        }

                        //滑动到底部加载
                        customScrollView.setOnScrollChangeListener(new CustomScrollView.OnScrollChangeListener() {
                            @Override
                            public void onScrollToStart() {

                            }

                            @Override
                            public void onScrollToEnd() {
                                Log.i("comment", "滑动到底部了");
                                //判断是发送请求还是显示无更多信息
                                // load_more shows while a page is pending; that page is not asked again.
                                if(page<totalPage && loadMoreView.getVisibility()!=View.VISIBLE){
                                    loadMoreData();
                                }

                            }
                        });


                    }else{
                        //判断是否需要重新登录
                        if(code==1000){
                            logout();
                        }

                        Toast.makeText(MyPrizeActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载更多列表
     */
    private void loadMoreData(){
        // The footer is made visible first so that onScrollToEnd will not request this page twice.
        // Each of the four callback branches below (failure, success, error code and caught
        // exception) sets it back to GONE.
        loadMoreView.setVisibility(View.VISIBLE);
        // Requests the page after the last one received; for example, page=2 when page is 1.
        String url = NetConstant.PRIZE_LIST+"?page="+(page+1);
        url = ApiUtils.addParams(MyPrizeActivity.this, url);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(MyPrizeActivity.this,"网络连接失败", Toast.LENGTH_LONG).show();
                loadMoreView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response) {
                try{
                    PrizeListBean prizeListBean = PrizeListBean.fromJSONData(response);
                    int code = prizeListBean.code;
                    String msg = prizeListBean.msg;
                    if(code==1){
                        // The reply's own page and totalPage replace the local values, so the
                        // server controls where paging stops.
                        page = prizeListBean.page;
                        totalPage = prizeListBean.totalPage;
                        List<PrizeBean> morePrizeBeanList = prizeListBean.prizeBeanList;

                        // The new prizes are added to the same list passed to PrizeListAdapter in
                        // getPrizeData, and then the adapter is notified.
                        prizeBeanList.addAll(morePrizeBeanList);
                        prizeListAdapter.notifyDataSetChanged();

                        // The height set earlier only fits the old rows, so it is measured again
                        // after appending.
                        setListViewHeightBasedOnChildren(prizeListView);

                        loadMoreView.setVisibility(View.GONE);

                        if(page>=totalPage){
                            noMoreView.setVisibility(View.VISIBLE);
                        }

                    }else{
                        //判断是否需要重新登录
                        if(code==1000){
                            logout();
                        }

                        Toast.makeText(MyPrizeActivity.this, msg, Toast.LENGTH_LONG).show();
                        loadMoreView.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    loadMoreView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 自适应高度
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // Fixes the ListView height to the total of every row's measured height plus the dividers
        // between rows, so all rows are laid out at once. It does nothing without an adapter.
        // Example: 2 rows of 150 px with 1 px dividers give 300 + 1 = 301. An empty list gives 0,
        // because Math.max stops the divider count going below zero.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The width is limited to the screen width. A height spec of 0 is UNSPECIFIED, letting
        // each row choose its own height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(outMetrics.widthPixels, View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount() 返回数据项的数目
            // A fresh view is requested for each position with no convertView, so every resize
            // calls getView once for each prize.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(widthSpec, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    /**
     * Splits the stored token on '_' and, when there are at least four parts, takes the text
     * before the first '-' of part one as the platform. Example: 'weixin-1_a_b_c' yields platform
     * 'weixin', so the WeChat authorization is deleted. An empty token gives a single part and
     * skips this. The token is set to an empty string regardless, without waiting for
     * logoutListener.
     */
    private void logout(){
        //获取用户token
        String userToken = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
        String[] tokens = new String[]{};
        if(userToken!=null){
            tokens = userToken.split("_");
        }

        if(tokens.length>=4){
            String tokenHead = tokens[0];
            String[] headParts = tokenHead.split("-");
            String platform = headParts[0];
            Log.i("logout", "platform===>"+platform);
            // Only the strings weixin and qq trigger a deleteOauth call.
            switch (platform){
                case "weixin":
                    UMShareAPI.get(MyPrizeActivity.this).deleteOauth(this, SHARE_MEDIA.WEIXIN, logoutListener);
                    break;
                case "qq":
                    UMShareAPI.get(MyPrizeActivity.this).deleteOauth(this, SHARE_MEDIA.QQ, logoutListener);
                    break;
            }
        }
        //SharedPreferences 清空数据，退出登录
        SharedPreferencesUtils.setParam(MyPrizeActivity.this, "userToken", "");
    }

    /**
     * Handles the result of deleteOauth. All callbacks just log, except onError, which also shows
     * the error message in a toast.
     */
    UMAuthListener logoutListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.i("logout","===>onStart");
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.i("logout","===>成功了");
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.i("logout","===>失败");
            Toast.makeText( MyPrizeActivity.this, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.i("logout","===>取消了");
        }
    };

    @Override
    public void onClick(View view) {
        // The exit button is the only view using this listener, and it finishes the activity.
        switch (view.getId()){
            case R.id.my_prize_exit:
                finish();
                break;
        }
    }
}
