/*
 * Runs the wallet screen: it shows the user's points, a two-hour sign-in countdown, a nine-cell
 * prize draw, a paged points history and a rewarded video that grants points. Every server call
 * goes through OkHttpClientManager.getAsyn with ApiUtils.addParams. Each successful sign-in,
 * verified ad reward, or draw that leaves too few points calls prizeDraw again, so the shown total
 * and draw button follow the server. The draw and history screens are overlays in the same layout,
 * switched by visibility, and the back key closes them before leaving. Two Handlers drive timed
 * work: signHandler re-runs signRefresh every second, and drawHandler steps a highlight round the
 * grid until it lands on the cell the server picked; onDestroy clears both.
 */
package com.alrira.fangnale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.DrawGvAdapter;
import com.alrira.fangnale.adapter.ScoreListAdapter;
import com.alrira.fangnale.bean.DrawPrizeBean;
import com.alrira.fangnale.bean.PrizeGoBean;
import com.alrira.fangnale.bean.ScoreBean;
import com.alrira.fangnale.bean.ScoreListBean;
import com.alrira.fangnale.bean.UserInfoListBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.TTAdManagerHolder;
import com.alrira.fangnale.utils.TimeUtils;
import com.alrira.fangnale.utils.Utils;
import com.alrira.fangnale.view.CustomScrollView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

//红包及抽奖
public class MyWalletActivity extends Activity implements View.OnClickListener {
    /**
     * Main screen's point total, written from drawPrizeBean.score each time prizeDraw succeeds;
     * prizeGo updates only drawMyScoreView.
     */
    private TextView walletScoreView;
    private View signView;
    private View buyVipButton;

    /**
     * Shows either the sign label or the countdown text from TimeUtils.signTime, rewritten every
     * second by signRefresh.
     */
    private TextView signTextView;

    private View drawView;//抽奖页
    private View goDrawView;
    private TextView drawTextView;
    private GridView drawGridView;
    private TextView drawMyScoreView;

    private TextView drawScoreView;

    //积分页
    private View scoreView;
    private CustomScrollView customScrollView;
    private ListView scoreListView;
    private ScoreListAdapter scoreListAdapter;

    /**
     * Backing list of the history adapter: getScoreData replaces it with page 1 and loadMoreData
     * appends later pages to it in place.
     */
    private List<ScoreBean> scoreBeanList;
    private View rewardButton;
    /**
     * Result of the latest draw, null until prizeGo first parses a reply; the centre-cell click
     * checks its score, and drawHandler reads its prizeMsg when the spin stops.
     */
    private PrizeGoBean prizeGoBean;

    private List<String> prizeList;
    /**
     * Latest prize list and balance from prizeDraw; while it is null the wallet_draw button
     * refuses to open the draw overlay.
     */
    private DrawPrizeBean drawPrizeBean;

    /**
     * Grid index where the spin stops; prizeGo overwrites it with the server's prizeNum. It must
     * be one of the eight indices in drawOrder, since the spin only stops on an index it
     * highlights and the centre 4 is never highlighted.
     */
    private int luckPosition = 3;
    private int drawCircleNum = 0;//转动次数，超过20次后停在中奖位置
    /**
     * Visits every index from 0 to 8 except the centre 4, so the highlight travels round the outer
     * cells and wraps back to 0 after index 3.
     */
    private final int[] drawOrder = new int[]{0, 1, 2, 5, 8, 7, 6, 3};
    /**
     * Next slot in drawOrder; it is not reset between draws, so a new spin starts where the last
     * one stopped and the number of steps to the winning cell shifts with it.
     */
    private int orderNum = 0;
    private final Handler drawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With orderNum at 0 and luckPosition 3, tick k highlights drawOrder[(k - 1) % 8] and
            // leaves drawCircleNum at k; the first k above 20 that lands on slot 7 (index 3) is
            // 24, so the spin takes 24 steps, the first 500 ms after the draw reply and each later
            // one 200 ms apart.
            int selection = drawOrder[orderNum];
            drawGvAdapter.setSelection(selection);
            drawGvAdapter.notifyDataSetChanged();
            // drawCircleNum counts every step of the current spin, while orderNum wraps from 8
            // back to 0 to go round again.
            drawCircleNum++;
            orderNum++;
            if (orderNum >= 8) {
                orderNum = 0;
            }
            // Clears any other queued tick, such as one from a second prizeGo during a spin, so
            // only one chain of ticks runs at one step per 200 ms.
            drawHandler.removeMessages(1);
            if (drawCircleNum > 20 && selection == luckPosition) {
                // No further message is queued on this path, which ends the spin before the dialog
                // shows the server's prize text.
                showPrizeDialog(prizeGoBean.prizeMsg);
            } else {
                drawHandler.sendEmptyMessageDelayed(1, 200);
            }
        }
    };

    /**
     * Rebuilt on every successful prizeDraw; ticks only start after a grid click, and the click
     * listener only exists once this adapter is set.
     */
    private DrawGvAdapter drawGvAdapter;
    /**
     * Last page number the server returned for the history and its page count; no further page is
     * requested once page reaches totalPage.
     */
    private int page = 1;
    private int totalPage = 1;

    private LinearLayout noMoreView;
    private RelativeLayout loadMoreView;
    /**
     * Visible from the start of an ad load until onError or the no-argument onRewardVideoCached
     * hides it.
     */
    private RelativeLayout loadingRewardAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_wallet);
        findViewById(R.id.wallet_exit).setOnClickListener(this);
        TextView scoreHisTextView = findViewById(R.id.wallet_score_his);
        scoreHisTextView.setOnClickListener(this);
        walletScoreView = findViewById(R.id.wallet_score);
        signView = findViewById(R.id.wallet_sign);
        signView.setOnClickListener(this);
        findViewById(R.id.wallet_buy_vip).setOnClickListener(this);
        rewardButton = findViewById(R.id.wallet_reward);
        rewardButton.setOnClickListener(this);
        if ("umeng".equals("huawei")) {
            rewardButton.setVisibility(View.GONE);
        }
        buyVipButton = findViewById(R.id.wallet_vip_buy);
        buyVipButton.setOnClickListener(this);
        signTextView = findViewById(R.id.wallet_sign_text);
        // Starts the once-per-second sign-in refresh at once; signHandler is a field, so it
        // already exists even though it is declared further down.
        signHandler.sendEmptyMessageDelayed(1, 0);
        goDrawView = findViewById(R.id.wallet_draw);
        goDrawView.setOnClickListener(this);
        drawTextView = findViewById(R.id.wallet_draw_text);
        drawView = findViewById(R.id.draw);
        findViewById(R.id.draw_exit).setOnClickListener(this);
        drawMyScoreView = findViewById(R.id.draw_my_score);
        drawScoreView = findViewById(R.id.draw_score);
        drawGridView = findViewById(R.id.draw_gv);

        scoreView = findViewById(R.id.score);
        findViewById(R.id.score_exit).setOnClickListener(this);
        customScrollView = findViewById(R.id.score_scroll);
        scoreListView = findViewById(R.id.score_list);
        loadMoreView = findViewById(R.id.load_more);
        noMoreView = findViewById(R.id.no_more);
        loadingRewardAdView = findViewById(R.id.loading_reward_ad);
        // Loads the prize grid and balance; until this succeeds drawPrizeBean stays null and the
        // draw button only warns.
        prizeDraw();
    }

    /**
     * Fetches the prize list and the user's points, builds a fresh grid adapter and click
     * listener, and updates both point labels and the draw button. A network failure is ignored
     * and a parse error is only printed, leaving the earlier values on screen.
     */
    private void prizeDraw() {
        OkHttpClientManager.getAsyn(ApiUtils.addParams(MyWalletActivity.this, NetConstant.PRIZE_DRAW),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            drawPrizeBean = DrawPrizeBean.fromJSONData(response);
                            prizeList = drawPrizeBean.prizeList;
                            drawGvAdapter = new DrawGvAdapter(prizeList);
                            drawGridView.setAdapter(drawGvAdapter);
                            drawGridView.setOnItemClickListener((parent, view, position, id) -> {
                                if (position == 4) {//center of draw gridView
                                    // Resetting the step count makes the new spin run at least 21
                                    // steps before it may stop.
                                    drawCircleNum = 0;
                                    // Before the first draw there is no local balance to check, so
                                    // the server decides; after it, the balance from the last draw
                                    // result blocks a draw the user cannot afford.
                                    if (prizeGoBean != null) {
                                        if (prizeGoBean.score < prizeGoBean.drawScore) {
                                            Toast.makeText(MyWalletActivity.this, "积分不足，无法抽奖", Toast.LENGTH_SHORT).show();
                                        } else {
                                            prizeGo();
                                        }
                                    } else {
                                        prizeGo();
                                    }
                                }
                            });
                            drawGvAdapter.notifyDataSetChanged();
                            // Both point labels come from the same reply, so the main screen and
                            // the draw overlay agree after each reload.
                            walletScoreView.setText(drawPrizeBean.score + "积分");
                            drawMyScoreView.setText("您当前积分：" + drawPrizeBean.score);
                            drawScoreView.setText(drawPrizeBean.drawScore + "积分可抽奖一次");
                            // Only the background tells the two states apart; the label text is
                            // the same in both branches.
                            if (drawPrizeBean.score < drawPrizeBean.drawScore) {
                                goDrawView.setBackgroundResource(R.drawable.corners_wallet2);
                                drawTextView.setText("抽奖");//积分不足
                            } else {
                                goDrawView.setBackgroundResource(R.drawable.corners_wallet1);
                                drawTextView.setText("抽奖");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks the server to run one draw. On code 1 it stores the winning index, starts the spin
     * after 500 ms and shows the new balance at once, before the spin ends; code 1000 logs out and
     * any other code shows the server message.
     */
    private void prizeGo() {
        OkHttpClientManager.getAsyn(ApiUtils.addParams(MyWalletActivity.this, NetConstant.PRIZE_GO),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            prizeGoBean = PrizeGoBean.fromJSONData(response);
                            if (prizeGoBean.code == 1) {
                                luckPosition = prizeGoBean.prizeNum;
                                drawHandler.sendEmptyMessageDelayed(1, 500);
                                drawMyScoreView.setText("您当前积分：" + prizeGoBean.score);
                                // When the new balance can no longer pay for a draw, prizeDraw
                                // reloads so the main screen's total and draw button change too.
                                if (prizeGoBean.score < prizeGoBean.drawScore) {
                                    prizeDraw();//积分不足时刷新抽奖数据
                                }
                                SheQuActivity.isUserDataChanged = true;
                            } else if (prizeGoBean.code == 1000) {//登录已失效
                                logout();
                            } else {
                                Toast.makeText(MyWalletActivity.this, prizeGoBean.msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the win dialog from dialog_notice; the button listeners are attached after show()
     * because they need the AlertDialog that show() returns in order to dismiss it.
     */
    private void showPrizeDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyWalletActivity.this);
        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(R.layout.dialog_notice, null);
        final TextView titleView = dialogView.findViewById(R.id.dialog_title);
        final TextView descView = dialogView.findViewById(R.id.dialog_desc);
        final TextView yesButton = dialogView.findViewById(R.id.dialog_yes);
        final TextView noButton = dialogView.findViewById(R.id.dialog_no);
        titleView.setText("恭喜中奖");
        descView.setText(message);
        yesButton.setText("去兑换");
        noButton.setText("稍后兑换");
        builder.setView(dialogView);
        AlertDialog dialog = builder.show();
        yesButton.setOnClickListener(v -> {
            // Opens the prize list with request code 1, then closes the dialog.
            startActivityForResult(new Intent(MyWalletActivity.this, MyPrizeActivity.class), 1);
            dialog.dismiss();
        });
        noButton.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * True once the two-hour wait since the last sign-in has passed; signRefresh resets it each
     * second and the sign button checks it before calling userSign.
     */
    private boolean isSignOk = true;

    public void userSign() {
        // With no stored token no request is sent and only a login prompt is shown.
        if (!TextUtils.isEmpty((String) SharedPreferencesUtils.getParam(MyWalletActivity.this, "userToken", ""))) {
            // On code 1 this reloads the draw data and saves the current time as lastSignTime,
            // which starts the two-hour countdown in signRefresh; the server's message is shown
            // whatever the code.
            OkHttpClientManager.getAsyn(ApiUtils.addParams(MyWalletActivity.this, NetConstant.USER_SIGN),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Toast.makeText(MyWalletActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                UserInfoListBean userInfoListBean = UserInfoListBean.fromJSONData(response);
                                if (userInfoListBean.code == 1) {
                                    prizeDraw();
                                    // Stored as a Long because signRefresh casts the stored value
                                    // to long; getNwTime must give a numeric string in the same
                                    // seconds unit as the 7200 limit.
                                    SharedPreferencesUtils.setParam(MyWalletActivity.this, "lastSignTime", Long.parseLong(Utils.getNwTime()));
                                    SheQuActivity.isUserDataChanged = true;
                                } else if (userInfoListBean.code == 1000) {//登录已失效
                                    logout();
                                }
                                Toast.makeText(MyWalletActivity.this, userInfoListBean.msg, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            Toast.makeText(MyWalletActivity.this, "您尚未登录或登录已失效，请登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the history overlay and always loads page 1, replacing the list and adapter, so
     * reopening the overlay starts over from the first page.
     */
    private void getScoreData() {
        scoreView.setVisibility(View.VISIBLE);
        OkHttpClientManager.getAsyn(
                ApiUtils.addParams(MyWalletActivity.this, NetConstant.SCORE_LIST + "?page=1"),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(MyWalletActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            ScoreListBean scoreListBean = ScoreListBean.fromJSONData(response);
                            int code = scoreListBean.code;
                            String message = scoreListBean.msg;
                            if (code == 1) {
                                // The page-1 reply decides at once whether the no-more footer
                                // shows: with totalPage 1 it appears and scrolling never loads
                                // more.
                                page = scoreListBean.page;
                                totalPage = scoreListBean.totalPage;
                                scoreBeanList = scoreListBean.scoreBeanList;
                                // loadMoreData appends to scoreBeanList and refreshes this
                                // adapter, so both must be set here before any later page arrives.
                                scoreListAdapter = new ScoreListAdapter(MyWalletActivity.this, scoreBeanList);
                                scoreListView.setAdapter(scoreListAdapter);
                                scoreListAdapter.notifyDataSetChanged();
                                // Scroll events come from customScrollView rather than the list,
                                // so the list's height is set to the sum of its rows to show all
                                // of them.
                                setListViewHeightBasedOnChildren(scoreListView);
                                if (page >= totalPage) {
                                    noMoreView.setVisibility(View.VISIBLE);
                                }
                                // Set again on each page-1 load, replacing the previous listener;
                                // it reads page and totalPage when the scroll happens, so later
                                // pages move the limit.
                                customScrollView.setOnScrollChangeListener(new CustomScrollView.OnScrollChangeListener() {
                                    @Override
                                    public void onScrollToStart() {
                                    }

                                    @Override
                                    public void onScrollToEnd() {
                                        Log.i("comment", "滑动到底部了");
                                        // load_more shows while a page is pending; that page is not asked again.
                                        if (page < totalPage && loadMoreView.getVisibility() != View.VISIBLE) {
                                            loadMoreData();
                                        }
                                    }
                                });
                            } else {
                                if (code == 1000) {//登录已失效
                                    logout();
                                }
                                Toast.makeText(MyWalletActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests page + 1 and appends it. loadMoreView is shown before the request and hidden on
     * every outcome (failure, error code, parse error, success), which lets onScrollToEnd skip a
     * second request while one is pending.
     */
    private void loadMoreData() {
        loadMoreView.setVisibility(View.VISIBLE);
        int nextPage = page + 1;
        OkHttpClientManager.getAsyn(
                ApiUtils.addParams(MyWalletActivity.this, NetConstant.SCORE_LIST + "?page=" + (nextPage)),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(MyWalletActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
                        loadMoreView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            ScoreListBean scoreListBean = ScoreListBean.fromJSONData(response);
                            int code = scoreListBean.code;
                            String message = scoreListBean.msg;
                            if (code == 1) {
                                // page comes from the reply rather than nextPage: with page 2 of 5
                                // shown, a reply for page 3 sets page to 3 and the next scroll
                                // asks for page 4.
                                page = scoreListBean.page;
                                totalPage = scoreListBean.totalPage;
                                // Appending in place keeps the adapter built in getScoreData
                                // pointing at the grown list.
                                scoreBeanList.addAll(scoreListBean.scoreBeanList);
                                scoreListAdapter.notifyDataSetChanged();
                                setListViewHeightBasedOnChildren(scoreListView);
                                loadMoreView.setVisibility(View.GONE);
                                if (page >= totalPage) {
                                    noMoreView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (code == 1000) {//登录已失效
                                    logout();
                                }
                                Toast.makeText(MyWalletActivity.this, message, Toast.LENGTH_LONG).show();
                                loadMoreView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadMoreView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Reports the ad reward, passed as text in the score query parameter; it needs a stored token,
     * and on code 1 reloads the draw data so the new total shows.
     */
    public void rewardScore(String score) {
        if (!TextUtils.isEmpty((String) SharedPreferencesUtils.getParam(MyWalletActivity.this, "userToken", ""))) {
            OkHttpClientManager.getAsyn(ApiUtils.addParams(MyWalletActivity.this, NetConstant.REWARD_SCORE + "?score=" + score),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Toast.makeText(MyWalletActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                UserInfoListBean userInfoListBean = UserInfoListBean.fromJSONData(response);
                                if (userInfoListBean.code == 1) {
                                    prizeDraw();
                                } else if (userInfoListBean.code == 1000) {//登录已失效
                                    logout();
                                }
                                Toast.makeText(MyWalletActivity.this, userInfoListBean.msg, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            Toast.makeText(MyWalletActivity.this, "您尚未登录或登录已失效，请登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 控制listview的高度
     */

    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there are no rows to measure, so the current height is kept.
        if (listAdapter == null) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        MyWalletActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Rows are measured no wider than the screen, so wrapped text gets the height it will have
        // when shown.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // No convertView is passed, so a new row view is built for each item; the cost grows
            // with the list, and the call repeats after every loaded page.
            View listItem = listAdapter.getView(i, null, listView);

            //按屏幕宽度测量子项
            listItem.measure(widthSpec, 0);
            // The height spec 0 passed above is MeasureSpec.UNSPECIFIED with size 0, so each row
            // reports its full natural height.
            height += listItem.getMeasuredHeight();
        }
        // Adds one divider between each pair of rows: 3 rows of 100 px with a 2 px divider give
        // 300 + 2 × 2 = 304 px; an empty list gives 0, as Math.max keeps the divider count from
        // reaching -1.
        params.height = height + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    /**
     * Callbacks for revoking the third-party login in logout; only an error reaches the user, as a
     * toast, and the other events only log.
     */
    UMAuthListener logoutListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.i("logout", "===>onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.i("logout", "===>成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.i("logout", "===>失败");
            Toast.makeText(MyWalletActivity.this, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.i("logout", "===>取消了");
        }
    };

    /**
     * Revokes the third-party authorization when the token names a known platform, then clears the
     * stored token in every case, even when no platform matched.
     */
    private void logout() {
        String token = (String) SharedPreferencesUtils.getParam(MyWalletActivity.this, "userToken", "");
        String[] tokenArray = new String[]{};
        if (token != null) {
            tokenArray = token.split("_");
        }
        // Only tokens with at least four parts split on '_' are parsed; the platform is the text
        // before the first '-' in the first part, so a token such as "qq-1_a_b_c" gives "qq" and
        // revokes SHARE_MEDIA.QQ.
        if (tokenArray.length >= 4) {
            String platform = tokenArray[0].split("-")[0];
            Log.i("logout", "platform===>" + platform);
            // Any platform other than the two cases falls through with nothing revoked.
            switch (platform) {
                case "qq":
                    UMShareAPI.get(MyWalletActivity.this).deleteOauth(MyWalletActivity.this, SHARE_MEDIA.QQ, logoutListener);
                    break;
                case "weixin":
                    UMShareAPI.get(MyWalletActivity.this).deleteOauth(MyWalletActivity.this, SHARE_MEDIA.WEIXIN, logoutListener);
                    break;
            }
        }
        // With the token empty, userSign and rewardScore refuse to call the server until a new
        // token is stored.
        SharedPreferencesUtils.setParam(MyWalletActivity.this, "userToken", "");
    }

    /**
     * Each message runs signRefresh, which queues the next one, so one message starts a one-second
     * loop that lasts until onDestroy clears it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler signHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            signRefresh();
        }
    };

    /**
     * Within 7200 seconds of lastSignTime this shows the time left with the disabled background
     * and blocks signing; otherwise it restores the sign label. Signing at 1000 and checking at
     * 1500 leaves 7200 - 1500 + 1000 = 6700 seconds for TimeUtils.signTime. With no stored time
     * the default 0 makes the gap equal the current time, which allows signing once that is at
     * least 7200.
     */
    private void signRefresh() {
        long lastSignTime = (long) SharedPreferencesUtils.getParam(MyWalletActivity.this, "lastSignTime", 0L);
        long nowTime = Long.parseLong(Utils.getNwTime());
        if (nowTime - lastSignTime < 7200L) {//2小时，单位秒
            String signText = TimeUtils.signTime((7200L - nowTime + lastSignTime));
            signTextView.setText(signText);
            signView.setBackground(getResources().getDrawable(R.drawable.corners_wallet2));
            isSignOk = false;
        } else {
            signTextView.setText("签到");
            signView.setBackground(getResources().getDrawable(R.drawable.corners_wallet1));
            isSignOk = true;
        }
        // Removing any queued message first keeps at most one refresh pending.
        signHandler.removeMessages(1);
        signHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sign-in countdown and a spinning draw end with the screen.
        signHandler.removeCallbacksAndMessages(null);
        drawHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the draw overlay first, then the history overlay, and leaves the screen only
        // when neither is visible; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawView != null && drawView.getVisibility() == View.VISIBLE) {
                drawView.setVisibility(View.GONE);
                return true;
            }
            if (scoreView != null && scoreView.getVisibility() == View.VISIBLE) {
                scoreView.setVisibility(View.GONE);
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view wired in onCreate, told apart by view id.
        switch (v.getId()) {
            case R.id.wallet_exit:
                finish();
                break;
            case R.id.wallet_score_his:
                getScoreData();
                break;
            case R.id.wallet_reward://观看激励广告
                showRewardAd();
                break;
            case R.id.wallet_sign://签到
                // isSignOk is refreshed each second, so this check reflects the countdown at most
                // one second old.
                if (isSignOk) {
                    userSign();
                } else {
                    Toast.makeText(MyWalletActivity.this, "目前无法签到", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wallet_buy_vip://去购买vip
                startActivity(new Intent(MyWalletActivity.this, BuyVipActivity.class));
                break;
            case R.id.wallet_vip_buy://积分兑换
                startActivity(new Intent(MyWalletActivity.this, BuyVipByScoreActivity.class));
                break;
            case R.id.wallet_draw://抽奖
                // The balance check uses drawPrizeBean from the last prizeDraw, not the score from
                // a later draw result.
                if (drawPrizeBean != null) {
                    if (drawPrizeBean.score < drawPrizeBean.drawScore) {
                        Toast.makeText(MyWalletActivity.this, "积分不足，无法抽奖", Toast.LENGTH_SHORT).show();
                    } else {
                        drawView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(MyWalletActivity.this, "获取用户数据失败，无法抽奖", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.score_exit:
                scoreView.setVisibility(View.GONE);
                break;
            case R.id.draw_exit:
                drawView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the ad from load until it is cached; it is shown once and then dropped.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    private final String TAG = "ttRewardAd";

    private boolean mHasShowDownloadActive = false;

    private void showRewardAd() {
        showTTRewardAd();
    }


    /**
     * 穿山甲激励视频
     */
    private void showTTRewardAd() {
        // Covers the screen while the ad loads; onError and the no-argument onRewardVideoCached
        // hide it.
        loadingRewardAdView.setVisibility(View.VISIBLE);
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        //创建TTAdNative对象
        TTAdNative mTTAdNative = ttAdManager.createAdNative(getApplicationContext());
        // Builds the request slot with the LOAD type, the code id as given and a 500 × 500
        // accepted size.
        AdSlot adSlot = new AdSlot.Builder()
                .setAdLoadType(TTAdLoadType.LOAD)
                .setCodeId("YOUR_REWARD_AD_CODE_ID")
                .setExpressViewAcceptedSize(500, 500)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError: " + code + ", " + message);
                loadingRewardAdView.setVisibility(View.GONE);
                Toast.makeText(MyWalletActivity.this, "数据加载错误，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoAdLoad");
                mttRewardVideoAd = ad;
                // Only this listener grants points: its onRewardVerify passes the reward amount to
                // rewardScore when the reward is verified.
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "Callback --> rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "Callback --> rewardVideoAd close");
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "Callback --> rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.e(TAG, "Callback --> rewardVideoAd error");
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                        Log.e(TAG, "Callback --> " + logString);
                        if (rewardVerify) {//奖励有效
                            // The int amount is turned into a string with + "", so an amount of 10
                            // is sent as score=10.
                            rewardScore(rewardAmount + "");
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo");
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                    }
                });
                // The play-again listener only logs, so a second viewing grants no points.
                mttRewardVideoAd.setRewardPlayAgainInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "Callback --> rewardPlayAgain show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> rewardPlayAgain bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "Callback --> rewardPlayAgain close");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "Callback --> rewardPlayAgain complete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.e(TAG, "Callback --> rewardPlayAgain error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        String logString = "rewardPlayAgain verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                        Log.e(TAG, "Callback --> " + logString);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "Callback --> rewardPlayAgain has onSkippedVideo");
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {

                    }
                });
                // Download events only log; mHasShowDownloadActive is set on the first active
                // event and cleared when the download goes idle.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("DML", "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);

                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> onRewardVideoCached");
                loadingRewardAdView.setVisibility(View.GONE);
                //展示广告，并传入广告展示的场景
                if (mttRewardVideoAd != null) {
                    // The null check guards a callback arriving after the reference was already
                    // dropped.
                    mttRewardVideoAd.showRewardVideoAd(MyWalletActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                }
                // Dropping the reference means each load shows its ad once; another showTTRewardAd
                // call is needed to load and show a new one.
                mttRewardVideoAd = null;
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                Log.e(TAG, "Callback --> onRewardVideoCached");
            }
        });
    }

}
