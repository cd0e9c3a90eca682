/*
 * Signs the user in either by phone number and password or through QQ or WeChat authorization, and
 * on success stores the server's token under "userToken". The password path encrypts both fields
 * with AesUtil and posts them as JSON. The social path asks UMShareAPI for the platform's user
 * info, which arrives in authListener.onComplete, is mapped to a JSON profile, and is posted by
 * the String overload of otherLogin. Both responses are parsed into LoginBean: code 1 stores the
 * token, sets SheQuActivity.isUserDataChanged and closes the screen, while other codes show the
 * server message.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.LoginBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.AesUtil;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText phoneNumInput, pwdInput;
    /**
     * Copied from the latest LoginBean by whichever response callback ran last; both login paths
     * overwrite them.
     */
    private int respCode;
    private String respMsg;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        phoneNumInput = (EditText) findViewById(R.id.phone_num_input);
        pwdInput = (EditText) findViewById(R.id.pwd_iput);
        ((RelativeLayout) findViewById(R.id.login_button)).setOnClickListener(this);//登录
        findViewById(R.id.login_exit).setOnClickListener(this);//退出
        ((TextView) findViewById(R.id.forget_pwd)).setOnClickListener(this);//忘记密码
        ((TextView) findViewById(R.id.register)).setOnClickListener(this);//免费注册
        //其他登录方式
        findViewById(R.id.login_wechat).setOnClickListener(this);//微信登录
        findViewById(R.id.login_qq).setOnClickListener(this);//qq登录

        // A caller can prefill the form through the "phoneNum" and "pwd" extras; the password is
        // applied only when a phone number is present.
        Intent intent = getIntent();
        String phone = intent.getStringExtra("phoneNum");
        String pwd = intent.getStringExtra("pwd");
        if (!TextUtils.isEmpty(phone)) {
            phoneNumInput.setText(phone);
            pwdInput.setText(pwd);
        }
    }

    /**
     * Only the phone number's length is checked; the password is sent as entered, even when empty.
     */
    private void login() {
        String phoneNum = phoneNumInput.getText().toString();
        String pwd = pwdInput.getText().toString();
        // Exactly 11 characters are required; any other length shows a toast and sends nothing.
        if (phoneNum.length() != 11) {
            Toast.makeText(this, "手机号码不正确", Toast.LENGTH_LONG).show();
            return;
        }
        // Both values are encrypted with the same key before being placed in the request.
        String enPhoneNum = AesUtil.encrypt(phoneNum, "YOUR_AES_KEY_16B");
        String enPwd = AesUtil.encrypt(pwd, "YOUR_AES_KEY_16B");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("enPhoneNum", enPhoneNum);
        hashMap.put("enPwd", enPwd);
        JSONObject jsonObject = new JSONObject(hashMap);
        // JSONObject writes newline characters inside the encrypted values as the two characters
        // backslash and n; this removes those sequences from the JSON text.
        String postData = jsonObject.toString().replace("\\n", "");
        String url = NetConstant.USER_LOGIN;
        HashMap<String, String> params = new HashMap<>();
        params.put("postData", postData);
        // The JSON travels as the single form field postData, sent to the URL returned by
        // ApiUtils.addParams.
        OkHttpClientManager.postAsyn(ApiUtils.addParams(this, url), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(LoginActivity.this, "获取失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    LoginBean loginBean = LoginBean.fromJSONData(response);
                    respCode = loginBean.code;
                    respMsg = loginBean.msg;
                    token = loginBean.token;
                    // Code 1 means success; anything else shows the server's msg and keeps the
                    // screen open. A response that fails to parse only prints its stack trace.
                    if (respCode == 1) {
                        SharedPreferencesUtils.setParam(LoginActivity.this, "userToken", token);
                        SheQuActivity.isUserDataChanged = true;
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, respMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, params);
    }

    /**
     * Posts the profile JSON built in authListener to the third-party login URL. On success it
     * also sets result code 2 with an empty intent before finishing, which the password path does
     * not.
     */
    private void otherLogin(String postData) {
        String url = NetConstant.OTHER_LOGIN;
        HashMap<String, String> params = new HashMap<>();
        params.put("postData", postData);
        OkHttpClientManager.postAsyn(ApiUtils.addParams(this, url), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(LoginActivity.this, "获取失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    LoginBean loginBean = LoginBean.fromJSONData(response);
                    respCode = loginBean.code;
                    respMsg = loginBean.msg;
                    token = loginBean.token;
                    if (respCode == 1) {
                        SharedPreferencesUtils.setParam(LoginActivity.this, "userToken", token);
                        Intent resultIntent = new Intent();
                        setResult(2, resultIntent);
                        SheQuActivity.isUserDataChanged = true;
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, respMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, params);
    }

    /**
     * Receives the outcome of getPlatformInfo. Only onComplete continues the login; the other
     * callbacks just log.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.i("login", "===>onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.i("login", "===>成功了");
            Set<String> keys = data.keySet();
            String type = "";
            // Platforms other than QQ and WeChat leave type empty.
            switch (platform) {
                case QQ:
                    type = "qq";
                    break;
                case WEIXIN:
                    type = "weixin";
                    break;
            }
            String originalUid = "";
            String openid = "";
            String unionid = "";
            String uid = "";
            String userName = "";
            String sex = "";
            String icon = "";
            for (String key : keys) {
                String value = data.get(key);
                // QQ ids get a "qq-" prefix. WeChat ids lose every "-" and "_" before the
                // "weixin-" prefix, so "ab-c_d" becomes "weixin-abcd". originalUid always keeps
                // the value as received.
                if (key.equals("uid")) {
                    switch (platform) {
                        case QQ:
                            uid = "qq-" + value;
                            originalUid = value;
                            break;
                        case WEIXIN:
                            originalUid = value;
                            value = value.replace("-", "");
                            value = value.replace("_", "");
                            uid = "weixin-" + value;
                            break;
                        default:
                            originalUid = value;
                            break;
                    }
                }
                if (key.equals("openid")) {
                    openid = value;
                }
                if (key.equals("unionid")) {
                    unionid = value;
                }
                if (key.equals("name")) {
                    userName = value;
                }
                // The platform's gender text maps to "1" for 男, "2" for 女 and "0" for any other
                // text.
                if (key.equals("gender")) {
                    switch (value) {
                        case "男":
                            sex = "1";
                            break;
                        case "女":
                            sex = "2";
                            break;
                        default:
                            sex = "0";
                            break;
                    }
                }
                if (key.equals("iconurl")) {
                    icon = value;
                }
                System.out.println(key + "\n");
            }
            // Keys the platform did not return are sent as empty strings.
            HashMap<String, String> map = new HashMap<>();
            map.put("originalUid", originalUid);
            map.put("openid", openid);
            map.put("unionid", unionid);
            map.put("type", type);
            map.put("uid", uid);
            map.put("userName", userName);
            map.put("sex", sex);
            map.put("icon", icon);
            JSONObject jsonObject = new JSONObject(map);
            otherLogin(jsonObject.toString());
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.i("login", "===>登录失败" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.i("login", "===>取消了");
        }
    };

    /**
     * Starts the platform authorization; the result comes back through onActivityResult and then
     * authListener.
     */
    private void otherLogin(SHARE_MEDIA type) {
        UMShareAPI.get(this).getPlatformInfo(this, type, authListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so it can finish the authorization it started
        // and call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records session and page statistics for this screen; onPause ends the same page name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("Login");//统计界面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("Login");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                login();
                break;
            case R.id.login_exit:
                finish();
                break;
            // Both this link and register open RegisterActivity and close this screen.
            case R.id.forget_pwd:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                finish();
                break;
            case R.id.register:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                finish();
                break;
            case R.id.login_wechat:
                otherLogin(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_qq:
                otherLogin(SHARE_MEDIA.QQ);
                break;
            default:
                break;
        }
    }

}
