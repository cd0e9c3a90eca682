/*
 * Shows the VIP purchase screen and runs the purchase from product choice to payment. On creation
 * it lets the window draw under the system bars and pads the content above the navigation bar. It
 * then fetches the user profile and the VIP goods list asynchronously and renders the goods as a
 * row of tappable cards. The chosen goods id is kept in shared preferences under "selectGoodsId",
 * and the pay button reads it back to request an order for the chosen payment type. WeChat orders
 * go to the WeChat SDK, while Alipay orders run on a worker thread whose result comes back through
 * mHandler; on success payOk notifies the server and refreshes the profile.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.alrira.fangnale.MyApplication;
import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.AliPayBean;
import com.alrira.fangnale.bean.GoodsBean;
import com.alrira.fangnale.bean.GoodsListBean;
import com.alrira.fangnale.bean.PayBean;
import com.alrira.fangnale.bean.PayData;
import com.alrira.fangnale.bean.PayResult;
import com.alrira.fangnale.bean.UserInfoBean;
import com.alrira.fangnale.bean.UserInfoListBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.GlideUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.view.CircleImageView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Handles clicks for the exit, record, payment-type and pay views through one onClick that
 * dispatches on view id.
 */
public class BuyVipActivity extends Activity implements View.OnClickListener {
    /**
     * Assigned only in startWeChatPay, from the application-wide instance returned by
     * MyApplication.getWxApi().
     */
    private IWXAPI api;
    private CircleImageView myIconView;//我的头像
    private TextView myNameView;//我的昵称
    private TextView vipText;//会员有效期
    private ImageView vipHatView;//会员帽子图标
    /**
     * Passed to deleteOauth in logout; every callback only logs, and onError also shows a long
     * toast with the throwable's message.
     */
    UMAuthListener logoutListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.i("logout", "===>onStart");
        }
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Log.i("logout", "===>成功了");
        }
        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Log.i("logout", "===>失败");
            Toast.makeText(BuyVipActivity.this, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Log.i("logout", "===>取消了");
        }
    };

    HorizontalScrollView vipGoodsHsv;
    LinearLayout vipGoodsLl;
    /**
     * Goods in server order; a goods item's index here equals the position of its card inside
     * vipGoodsLl, and that index is what card clicks pass to updateGoodsListBean.
     */
    public List<GoodsBean> goodsBeanList = new ArrayList<>();
    /**
     * Scratch list that updateGoodsListBean fills with copies before swapping them into
     * goodsBeanList.
     */
    public List<GoodsBean> goodsBeanList1 = new ArrayList<>();
    /**
     * Mirrors the "selectGoodsId" preference, but the pay button reads the preference rather than
     * this field.
     */
    private String goodsId;
    private int curViewPagePosition = 0;

    TextView payMoneyView;
    TextView payDescView;
    View payButton;
    View payWeixin;
    ImageView payWeixinSelect;
    View payAlipay;
    ImageView payAlipaySelect;


    /**
     * what-code of the message the Alipay worker thread posts to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * The no-argument Handler binds to the Looper of the thread building the activity, the main
     * thread, so handleMessage may show dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showAlert(BuyVipActivity.this, "支付成功");
                        // The alert does not block, so the server is notified while the dialog is
                        // still showing.
                        payOk();
                    } else {
                        showAlert(BuyVipActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Defaults to WeChat; onClick sends any value other than "alipay" down the WeChat order path.
     */
    private String payType = "weixin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Lets the layout extend under the status and navigation bars, which is why the content is
        // padded at the bottom below.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Without this the layout would sit under the navigation bar; if its height resolves to,
        // say, 126 px, the content frame gets 126 px of bottom padding and the inflated layout
        // ends above the bar.
        if (isNavigationBarVisible()) {
            View content = findViewById(android.R.id.content);
            int px = getNavigationBarHeight();
            content.setPadding(0, 0, 0, px);
        }
        setContentView(R.layout.activity_buy_vip);
        findViewById(R.id.vip_exit).setOnClickListener(this);
        findViewById(R.id.buy_record).setOnClickListener(this);
        initUserInfoView();
        initVipGoodsView();

        payMoneyView = findViewById(R.id.pay_money);
        payDescView = findViewById(R.id.pay_desc);

        payButton = findViewById(R.id.pay_button);
        payButton.setOnClickListener(this);

        payWeixin = findViewById(R.id.pay_weixin);
        payWeixinSelect = findViewById(R.id.pay_weixin_select);
        payWeixin.setOnClickListener(this);

        payAlipay = findViewById(R.id.pay_alipay);
        payAlipaySelect = findViewById(R.id.pay_alipay_icon);
        payAlipay.setOnClickListener(this);
    }

    /**
     * Reads the framework bool config_showNavigationBar by name; an id of 0 means the resource was
     * not found and the result stays false. A true flag counts only when getNavigationBarHeight
     * also returns a positive height.
     */
    private boolean isNavigationBarVisible() {
        boolean isNavigationBarVisible = false;
        Resources resources = this.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            isNavigationBarVisible = resources.getBoolean(id);
        }

        if (isNavigationBarVisible) {
            isNavigationBarVisible = getNavigationBarHeight() > 0;
        }

        return isNavigationBarVisible;
    }

    /**
     * Looks up the framework dimen navigation_bar_height by name and returns its pixel size, or 0
     * when the resource does not exist.
     */
    private int getNavigationBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }




    /*初始化用户信息布局*/
    private void initUserInfoView() {
        myIconView = (CircleImageView) findViewById(R.id.my_icon);
        myNameView = (TextView) findViewById(R.id.my_name);
        vipText = (TextView) findViewById(R.id.vip_end_date);
        vipHatView = (ImageView) findViewById(R.id.vip_hat);
        getUserInfo();
    }

    private UserInfoBean userInfo;

    /*获取用户信息*/
    public void getUserInfo() {
        String userToken = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
        if (!TextUtils.isEmpty(userToken)) {
            String login = ApiUtils.addParams(this, NetConstant.USER_INFO);
            OkHttpClientManager.getAsyn(login, new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Toast.makeText(BuyVipActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        UserInfoListBean userInfoListBean = UserInfoListBean.fromJSONData(response);
                        // userInfo is taken from the parsed response before the code is checked,
                        // so on non-1 codes it holds whatever the parser produced.
                        userInfo = userInfoListBean.userInfo;
                        if (userInfoListBean.code == 1) {
                            Log.i("login", "=====>" + userInfo.icon);
                            GlideUtils.loadImage(BuyVipActivity.this, userInfo.icon, myIconView, null);
                            myNameView.setText(userInfo.userName);
                            // Both branches show vipInfo; VIP status changes only the text colour
                            // and whether the hat icon is visible.
                            if (userInfo.isVip) {
                                vipText.setText(userInfo.vipInfo);
                                vipText.setTextColor(Color.parseColor("#481C24"));
                                vipHatView.setVisibility(View.VISIBLE);
                            } else {
                                vipText.setText(userInfo.vipInfo);
                                vipText.setTextColor(Color.parseColor("#FFFFFF"));
                                vipHatView.setVisibility(View.GONE);
                            }
                        } else if (userInfoListBean.code == 1000) {
                            logout();
                        } else {
                            Toast.makeText(BuyVipActivity.this, userInfoListBean.msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            logout();
        }
    }

    /*用户退出登录*/
    private void logout() {
        String userToken = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
        String[] platformType = {};
        if (userToken != null) {
            platformType = userToken.split("_");
        }
        if (platformType.length >= 4) {
            String alltype = platformType[0];
            String platform = alltype.split("-")[0];
            Log.i("logout", "platform===>" + platform);
            switch (platform) {
                case "qq":
                    UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, logoutListener);
                    break;
                case "weixin":
                    UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, logoutListener);
                    break;
            }
        }
        // Clearing the token makes the next getUserInfo call skip the request and log out again.
        SharedPreferencesUtils.setParam(this, "userToken", "");
        Glide.with(this).load(R.mipmap.bg_defult).asBitmap().into(myIconView);
        myNameView.setText("未登录");
        // Returns RESULT_OK with the launching intent, so the caller sees the logout when this
        // activity finishes.
        setResult(RESULT_OK, getIntent());
    }

    /*获取VIP产品列表*/
    private void initVipGoodsView() {
        vipGoodsHsv = findViewById(R.id.hsv_vip_goods);
        vipGoodsLl = findViewById(R.id.ll_vip_goods);
        getGoodsList();
    }

    /*获取VIP产品列表*/
    public void getGoodsList() {
        String loginUrl = ApiUtils.addParams(this, NetConstant.VIP_GOODS);
        OkHttpClientManager.getAsyn(loginUrl, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(BuyVipActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    GoodsListBean goodsListBean = GoodsListBean.fromJSONData(response);
                    int code = goodsListBean.code;
                    String msg = goodsListBean.msg;
                    if (code == 1) {
                        goodsBeanList.clear();
                        goodsBeanList.addAll(goodsListBean.goodBeanList);
                        initVipGoodsData();
                    } else {
                        if (code == 1000) {
                            SharedPreferencesUtils.setParam(BuyVipActivity.this, "userToken", "");
                        }
                        Toast.makeText(BuyVipActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Discards every card and inflates one per goods item, so each call fully reflects
     * goodsBeanList. An item flagged isSelected sets goodsId, the stored preference and the bottom
     * price summary; if several are flagged the last wins, and if none are, the summary and
     * preference keep their earlier values.
     */
    private void initVipGoodsData() {
        vipGoodsLl.removeAllViews();
        for (int i = 0; i < goodsBeanList.size(); i++) {
            GoodsBean goodsBean = goodsBeanList.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.item_goods, null);
            View goodsItemView = view.findViewById(R.id.goods_item);
            if (goodsBean.isSelected) {
                goodsId = goodsBean.goodsId;
                SharedPreferencesUtils.setParam(BuyVipActivity.this, "selectGoodsId", goodsId);
                curViewPagePosition = i;
                goodsItemView.setBackgroundResource(R.drawable.corners_goods_selected);
                // Prices arrive in hundredths, so 1990 shows as "￥19.9" and 2000 as "￥20.0", since
                // a double is concatenated.
                double price = goodsBean.price / 100.0;
                payMoneyView.setText("￥" + price);
                // A desc1 containing "原价" is shown struck through with that word replaced by "￥".
                // The else branch clears the strike flag because payDescView is reused across
                // selections and would keep it otherwise.
                if(goodsBean.desc1.contains("原价")){
                    payDescView.setPaintFlags(payDescView.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                    payDescView.setText(goodsBean.desc1.replace("原价","￥"));
                }else{
                    payDescView.setPaintFlags(payDescView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                    payDescView.setText(goodsBean.desc1);
                }
            }
            RelativeLayout rightCornerArea = (RelativeLayout) view.findViewById(R.id.right_corner_area);
            TextView rightCornerTextView = (TextView) view.findViewById(R.id.right_corner_text);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            TextView priceView = (TextView) view.findViewById(R.id.price);
            TextView desc1View = (TextView) view.findViewById(R.id.desc1);
            TextView desc2View = (TextView) view.findViewById(R.id.desc2);
            // INVISIBLE rather than GONE keeps the corner area's space, so cards with and without
            // a badge lay out alike.
            if (TextUtils.isEmpty(goodsBean.rightDesc)) {
                rightCornerArea.setVisibility(View.INVISIBLE);
            } else {
                rightCornerArea.setVisibility(View.VISIBLE);
                rightCornerTextView.setText(goodsBean.rightDesc);
            }
            final double price = goodsBean.price / 100.0;
            titleView.setText(goodsBean.title);
            priceView.setText("￥" + price);
            // Card views are freshly inflated on each rebuild, so unlike payDescView no
            // flag-clearing branch is needed here.
            if(goodsBean.desc1.contains("原价")){
                desc1View.setPaintFlags(desc1View.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                desc1View.setText(goodsBean.desc1.replace("原价","￥"));
            }else{
                desc1View.setText(goodsBean.desc1);
            }
            desc2View.setText(goodsBean.desc2);
            // Color.parseColor throws on a malformed desc2Color; during the goods-list callback
            // its catch stops the rebuild with only the cards added so far.
            desc2View.setTextColor(Color.parseColor(goodsBean.desc2Color));
            vipGoodsLl.addView(view);
            // Captured as final for the click lambda, together with goodsBean and price, so each
            // card keeps its own item.
            final int index = i;
            // updateGoodsListBean rebuilds the row first, which detaches this card, and the
            // remaining steps then set the same selection state the rebuild already applied to the
            // new selected card.
            view.setOnClickListener((v) -> {
                updateGoodsListBean(index);
                curViewPagePosition = index;
                goodsId = goodsBean.goodsId;
                SharedPreferencesUtils.setParam(BuyVipActivity.this, "selectGoodsId", goodsId);
                payMoneyView.setText("￥" + price);
                if(goodsBean.desc1.contains("原价")){
                    payDescView.setPaintFlags(payDescView.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                    payDescView.setText(goodsBean.desc1.replace("原价","￥"));
                }else{
                    payDescView.setPaintFlags(payDescView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                    payDescView.setText(goodsBean.desc1);
                }
            });
        }

    }

    /**
     * Copies each item field by field into a new GoodsBean with only the tapped position selected,
     * e.g. position 1 of 3 gives false, true, false. The copies then replace goodsBeanList and the
     * row is rebuilt.
     */
    private void updateGoodsListBean(int position) {
        goodsBeanList1.clear();
        int index = 0;
        for (GoodsBean goodsBean : goodsBeanList) {
            GoodsBean goodsBean1 = new GoodsBean();
            goodsBean1.goodsId = goodsBean.goodsId;
            goodsBean1.title = goodsBean.title;
            goodsBean1.price = goodsBean.price;
            goodsBean1.desc1 = goodsBean.desc1;
            goodsBean1.desc2 = goodsBean.desc2;
            goodsBean1.desc2Color = goodsBean.desc2Color;
            goodsBean1.rightDesc = goodsBean.rightDesc;
            goodsBean1.isSelected = index == position;
            index++;
            // index has already been incremented, so the first card logs as 1.
            Log.i("vip购买",index+"----"+goodsBean1.isSelected);
            goodsBeanList1.add(goodsBean1);
        }
        goodsBeanList.clear();
        goodsBeanList.addAll(goodsBeanList1);
        initVipGoodsData();
    }

    /*生成微信预支付订单*/
    private void createOrderWeChat(String goodsId) {
        String queryUrl = ApiUtils.addParams(this, NetConstant.CREATE_ORDER_WEIXIN + "?goodsId=" + goodsId);
        OkHttpClientManager.getAsyn(queryUrl, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(BuyVipActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.i("微信支付","=====>"+response);
                try {
                    PayBean payBean = PayBean.fromJSONData(response);
                    int code = payBean.code;
                    String msg = payBean.msg;
                    if (code == 1) {
                        PayData payData = payBean.payData;
                        startWeChatPay(payData);
                    } else {
                        if (code == 1000) {
                            SharedPreferencesUtils.setParam(BuyVipActivity.this, "userToken", "");
                        }
                        Toast.makeText(BuyVipActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the PayReq from fixed appId, partnerId and package values plus the prepay id, nonce,
     * timestamp and signature sent by the server, then hands it to the WeChat app. No payment
     * result is read back in this class.
     */
    private void startWeChatPay(PayData payData) {
        api = MyApplication.getWxApi();
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
        request.prepayId = payData.wxPrePayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = payData.nonceStr;
        request.timeStamp = payData.timeStamp;
        request.sign = payData.sign;
        api.sendReq(request);
    }

    /*生成支付宝预支付订单*/
    private void createOrderAliPay(String goodsId) {
        String queryUrl = ApiUtils.addParams(this, NetConstant.CREATE_ORDER_ALIPAY + "?goodsId=" + goodsId);
        OkHttpClientManager.getAsyn(queryUrl, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(BuyVipActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.i("支付宝支付","=====>"+response);
                try {
                    AliPayBean payBean = AliPayBean.fromJSONData(response);
                    int code = payBean.code;
                    String msg = payBean.msg;
                    if (code == 1) {
                        startAliPay(payBean.data);
                    } else {
                        if (code == 1000) {
                            SharedPreferencesUtils.setParam(BuyVipActivity.this, "userToken", "");
                        }
                        Toast.makeText(BuyVipActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * PayTask.payV2 blocks until the payment flow ends, so it runs on a new thread, and the result
     * map is posted to mHandler to be handled on the main thread.
     */
    private void startAliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BuyVipActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The result is posted as a message rather than handled here, because dialogs and
                // views may only be touched on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /*支付成功提交*/
    private void payOk() {
        String nearbyUrl = ApiUtils.addParams(this, NetConstant.PAY_OK);
        OkHttpClientManager.getAsyn(nearbyUrl, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(BuyVipActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                getUserInfo();
                // Static flag shared with SheQuActivity; this activity's onResume also reads it,
                // fetching the profile again and resetting it.
                SheQuActivity.isUserDataChanged = true;
            }
        });

    }


    /**
     * Shows a message dialog whose confirm button only dismisses it, with no dismiss listener.
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    /**
     * setPositiveButton with a null listener still dismisses the dialog when the button is tapped,
     * and onDismiss, if given, runs after that.
     */
    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(ctx).setMessage(info).setPositiveButton(R.string.confirm, null).setOnDismissListener(onDismiss).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (SheQuActivity.isUserDataChanged) {
            getUserInfo();
            Log.i("MainAct", "需要刷新用户信息");
            SheQuActivity.isUserDataChanged = false;
        } else {
            Log.i("MainAct", "不需要刷新用户信息");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vip_exit) {
            finish();
        } else if (id == R.id.buy_record) {
            startActivity(new Intent(BuyVipActivity.this, BuyRecordActivity.class));
        } else if (id == R.id.pay_weixin) {
            Log.i("vip购买","选中微信");
            // Only payType and the icons change here; no request is sent until the pay button is
            // tapped.
            payType = "weixin";
            payWeixinSelect.setImageDrawable(getResources().getDrawable(R.mipmap.pay_select));
            payAlipaySelect.setImageDrawable(getResources().getDrawable(R.mipmap.pay_unselect));
        } else if (id == R.id.pay_alipay) {
            Log.i("vip购买","选中支付宝");
            payType = "alipay";
            payWeixinSelect.setImageDrawable(getResources().getDrawable(R.mipmap.pay_unselect));
            payAlipaySelect.setImageDrawable(getResources().getDrawable(R.mipmap.pay_select));
        } else if (id == R.id.pay_button) {
            Log.i("vip购买","购买按钮");
            // The preference persists across launches and falls back to "1" when nothing was ever
            // stored, so the id sent is the last selection saved by initVipGoodsData or a card
            // tap.
            String selectGoodsId = (String) SharedPreferencesUtils.getParam(BuyVipActivity.this, "selectGoodsId", "1");
            if(payType.equals("alipay")){
                createOrderAliPay(selectGoodsId);
            }else{
                createOrderWeChat(selectGoodsId);
            }
        }
    }
}
