/*
 * Registers a phone-number account. One button requests an SMS code and starts a 60-second resend
 * countdown; the other encrypts the phone number and password and posts them with the code. Both
 * requests only check lengths on the device and show the server's message otherwise. On success
 * the typed phone number and password are passed to LoginActivity and this screen closes.
 */
package com.alrira.fangnale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.AesUtil;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

    private EditText phoneNumInput, vCodeInput, pwdInput;
    private RelativeLayout vCodeSendView, registerButtonView;
    private TextView vCodeText;

    private int respCode;
    private String respMsg;

    /**
     * Seconds left before the code can be requested again; reset to 60 each time a code is sent.
     */
    private int verifyCodeCountdown = 60;

    private static final int DELAY_MILLIS = 1000;

    /* 用于处理任务的Handler */
    protected Handler taskHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regsiter);
        phoneNumInput = findViewById(R.id.phone_num_input);
        vCodeInput = findViewById(R.id.vcode_input);
        pwdInput = findViewById(R.id.pwd_iput);
        vCodeSendView = findViewById(R.id.vcode_send_button);
        vCodeSendView.setOnClickListener(this);
        registerButtonView = findViewById(R.id.register_button);
        registerButtonView.setOnClickListener(this);
        findViewById(R.id.reg_exit).setOnClickListener(this);
        vCodeText = findViewById(R.id.vcode_text);


    }

    /**
     * Only an 11-character input is accepted. The number is URL-encoded into the query before the
     * GET is sent.
     */
    public void getCode() {
        final String phoneNum = phoneNumInput.getText().toString();
        if (phoneNum.length() != 11) {
            Toast.makeText(this, "手机号码不正确", Toast.LENGTH_LONG).show();
            return;
        }
        String url = NetConstant.GET_CODE + "?phoneNum=" + Uri.encode(phoneNum);
        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, url),
                new OkHttpClientManager.StringCallback() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            RespBean respBean = RespBean.fromJSONData(response);
                            respCode = respBean.code;
                            respMsg = respBean.msg;
                            // Only code 1 starts the countdown; any other code leaves the button
                            // usable and shows the server's message.
                            if (respCode == 1) {
                                showVerifySuccess();
                            } else {
                                Toast.makeText(RegisterActivity.this, respMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(RegisterActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Checks the phone number for 11 characters and the code for 6 before anything is sent; the
     * password length is not checked.
     */
    private void register() {
        String phoneNum = phoneNumInput.getText().toString();
        String vCode = vCodeInput.getText().toString();
        String pwd = pwdInput.getText().toString();

        if (phoneNum.length() != 11) {
            Toast.makeText(this, "手机号码不正确", Toast.LENGTH_LONG).show();
            return;
        }
        if (vCode.length() != 6) {
            Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
            return;
        }

        // Phone number and password are each encrypted with AesUtil under the same key string; the
        // SMS code goes in as typed.
        String enPhoneNum = AesUtil.encrypt(phoneNum, "YOUR_AES_KEY_16B");

        String enPwd = AesUtil.encrypt(pwd, "YOUR_AES_KEY_16B");

        Map<String, String> map = new HashMap<>();
        map.put("enPhoneNum", enPhoneNum);
        map.put("enPwd", enPwd);
        map.put("code", vCode);
        JSONObject jsonObject = new JSONObject(map);
        // JSONObject writes a line break inside a value as backslash-n; this removes those
        // two-character sequences from the JSON text.
        String postData = jsonObject.toString().replace("\\n", "");

        String url = NetConstant.USER_REG;
        HashMap<String, String> params = new HashMap<>();
        // The whole JSON string travels as the single form field postData.
        params.put("postData", postData);

        OkHttpClientManager.postAsyn(ApiUtils.addParams(this, url),
                new OkHttpClientManager.StringCallback() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            RespBean respBean = RespBean.fromJSONData(response);
                            respCode = respBean.code;
                            respMsg = respBean.msg;
                            Toast.makeText(RegisterActivity.this, respMsg, Toast.LENGTH_LONG).show();
                            if (respCode == 1) {
                                // The fields are read again at response time, so edits made while
                                // the request was in flight are what LoginActivity receives.
                                String toLoginPhoneNum = phoneNumInput.getText().toString();
                                String toLoginPwd = pwdInput.getText().toString();
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                intent.putExtra("phoneNum", toLoginPhoneNum);
                                intent.putExtra("pwd", toLoginPwd);
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(RegisterActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                    }
                }, params);
    }

    /**
     * Disables the send button and changes its look, then schedules a tick every second. Ticks
     * show 60 down to 1 and decrement after each display; the tick that finds 0 restores the
     * button, about 61 seconds after the start.
     */
    @SuppressLint("ResourceAsColor")
    public void showVerifySuccess() {
        verifyCodeCountdown = 60;
        vCodeSendView.setClickable(false);
        vCodeSendView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.corners_vcoded_bg, null));
        vCodeText.setTextColor(ContextCompat.getColor(this, R.color.noColor));
        taskHandler.postDelayed(new Runnable() {

            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Ends the chain by not re-posting, and re-enables the button with "重新发送" text.
                if (verifyCodeCountdown == 0) {
                    vCodeSendView.setClickable(true);
                    vCodeText.setText("重新发送");
                    vCodeSendView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.corners_vcode_bg, null));
                    vCodeText.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.white));
                    return;
                }
                vCodeText.setText(verifyCodeCountdown + "秒后重新发送");
                verifyCodeCountdown--;
                // Re-posts this same Runnable, so only one countdown chain runs per call.
                taskHandler.postDelayed(this, DELAY_MILLIS);
            }
        }, DELAY_MILLIS);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Paired with onPause so the analytics agent tracks the "Register" page.
        MobclickAgent.onPageStart("Register");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("Register");
    }

    @Override
    public void onClick(View view) {
        // Routes the code, register and exit buttons; other views fall through the switch and do
        // nothing.
        switch (view.getId()) {
            case R.id.vcode_send_button:
                getCode();
                break;
            case R.id.register_button:
                register();
                break;
            case R.id.reg_exit:
                finish();
                break;
        }
    }
}
