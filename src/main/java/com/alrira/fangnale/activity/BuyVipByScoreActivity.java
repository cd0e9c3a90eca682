/*
 * Shows the VIP tiers a user can buy with points and lets the user redeem a VIP code. onCreate
 * wires the exit and code buttons, then getVipData fetches the tier list and, on success, fills
 * the ListView through an adapter that also receives the user's score. The code button opens
 * showVipCodeDialog, whose confirm button URL-encodes the typed code and passes it to sendVipCode.
 * Both requests treat result code 1000 as an invalid token. The list request then runs logout,
 * which revokes the third-party authorization and clears the stored token, while the code request
 * only clears the token.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.VipBuyListAdapter;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.bean.VipBean;
import com.alrira.fangnale.bean.VipListBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/*
 * 使用积分兑换vip的页面
 */
public class BuyVipByScoreActivity extends Activity implements View.OnClickListener {

    private List<VipBean> vipBuyList; // 使用积分可以购买的vip
    private VipBuyListAdapter vipBuyListAdapter;
    /**
     * Looked up in onCreate before getVipData runs, so the list response has a view to attach its
     * adapter to.
     */
    private ListView vipBuyListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buy_vip_score);

        findViewById(R.id.buy_vip_exit).setOnClickListener(this);
        findViewById(R.id.vip_code).setOnClickListener(this); // 填写兑换码的按钮
        vipBuyListView = (ListView) findViewById(R.id.vip_list);

        getVipData();

    }

    /*****************
     函数：使用积分可购买的vip
     *****************/
    private void getVipData(){
        OkHttpClientManager.getAsyn(ApiUtils.addParams(BuyVipByScoreActivity.this, NetConstant.VIP_BUY_LIST),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            VipListBean vipList = VipListBean.fromJSONData(s);
                            int code = vipList.code;
                            String msg = vipList.msg;
                            int mScore = vipList.score;
                            // Code 1 means success: a fresh adapter is built from the returned
                            // list and score and replaces any earlier one, rather than updating
                            // the old adapter's data.
                            if (code == 1) {
                                vipBuyList = vipList.vipBuyList;
                                vipBuyListAdapter = new VipBuyListAdapter(BuyVipByScoreActivity.this, vipBuyList, mScore);
                                vipBuyListView.setAdapter(vipBuyListAdapter);
                                vipBuyListAdapter.notifyDataSetChanged();
                            } else {
                                if (code == 1000) { // 用户token错误，所以要退出登录
                                    logout();
                                }
                                // Every non-success code shows the server's msg text, including
                                // 1000 after logout has run.
                                Toast.makeText(BuyVipByScoreActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // A parse failure or any other exception is only printed; the user
                            // sees no message and the list is left as it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(BuyVipByScoreActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
                    }
                });
    }


    /****************
     函数：登出（userToken失效）
     ****************/

    private void logout(){
        // The token is read as underscore-separated parts whose first part begins with the
        // platform name before a dash; e.g. "qq-123_a_b_c" splits into 4 parts, the first gives
        // "qq", and the QQ authorization is deleted.
        String userToken = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
        // Starts empty so a null token skips the platform branch instead of throwing.
        String[] userTokenArr = new String[0];
        if(userToken != null){
            userTokenArr = userToken.split("_");
        }

        // Tokens with fewer than 4 parts revoke nothing, such as the empty default, which splits
        // into a single part.
        if(userTokenArr.length >= 4){ // 登出各种登录方式的账号
            String platform = userTokenArr[0];
            String[] plat_formId = platform.split("-"); // 对应的三方平台
            String platformId = plat_formId[0];
            Log.i("logout", "platform===>" + platformId);
            switch (platformId){
                case "weixin":
                    UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, logoutListener);
                    break;
                case "qq":
                    UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, logoutListener);
                    break;
                // Any other platform name skips revocation; the stored token is still cleared
                // below.
                default:
                    break;
            }
        }

        // Runs on every path, so the token is removed locally even when revocation is skipped.
        SharedPreferencesUtils.setParam(BuyVipByScoreActivity.this, "userToken", "");
    }


    /**
     * Callback passed to deleteOauth in logout; it only logs each outcome, and onError alone also
     * shows a toast with the error message.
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
            Toast.makeText( BuyVipByScoreActivity.this, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Log.i("logout", "===>取消了");
        }
    };



    /*****************
     函数：用兑换码兑换vip的弹窗
     ******************/
    private void showVipCodeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_prize, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView yes = (TextView) view.findViewById(R.id.dialog_yes);
        TextView no = (TextView) view.findViewById(R.id.dialog_no);

        title.setText("填写兑换码");
        yes.setText("兑换");
        no.setText("取消");
        final EditText editText = (EditText) view.findViewById(R.id.edit_text);
        builder.setView(view);
        // show() both displays the dialog and returns it, so the button listeners below can
        // dismiss it.
        final AlertDialog dialog = builder.show();

        yes.setOnClickListener(v -> {
            String code = editText.getText().toString();
            try {
                // The code is URL-encoded because sendVipCode appends it as a query value; e.g. a
                // space becomes "+".
                sendVipCode(URLEncoder.encode(code, "utf-8")); // 兑换码
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Dismissed whether or not encoding succeeded; when it fails, no request is sent.
            dialog.dismiss();
        });
        no.setOnClickListener(v -> dialog.dismiss());


    }


    /***********************
     函数：使用兑换码兑换vip
     *********************/
    private void sendVipCode(String code){
        // The code arrives already encoded and becomes the first query parameter before addParams
        // processes the whole URL.
        String url = ApiUtils.addParams(this, NetConstant.VIP_BUY_BY_CODE + "?code=" + code);
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onResponse(String s) {
                        try {

                            RespBean respBean = RespBean.fromJSONData(s);
                            int code = respBean.code;
                            String msg = respBean.msg;
                            // Code 1000 here only clears the stored token and does not revoke
                            // third-party authorization the way logout does.
                            if (code == 1000) { // 用户token错误，所以要退出登录
                                SharedPreferencesUtils.setParam(BuyVipByScoreActivity.this, "userToken", "");
                            }else if(code == 1){
                                //如果兑换成功就修改其他界面的数据
                                SheQuActivity.isUserDataChanged = true;
                            }
                            // The server's msg is shown for every parsed response, whether it
                            // reports success or not.
                            Toast.makeText(BuyVipByScoreActivity.this, msg, Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(BuyVipByScoreActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.buy_vip_exit : // 退出
                finish();
                break;
            case R.id.vip_code : // vip兑换码
                showVipCodeDialog();
                break;

        }
    }
}
