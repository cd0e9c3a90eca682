/*
 * Lets the signed-in user view and change their profile (avatar, nickname, sex), enter an invite
 * code, or log out. onCreate fills the views from the UserInfoBean in the intent, and each row's
 * click goes through onClick to a dialog, the image picker or logout. Every field change ends in
 * editUserInfo, which sends one field name and value to the server. On success it replaces
 * userInfoBean and redraws all fields from the returned profile; a new avatar first passes through
 * uploadImage. Server code 1000 on any of the three requests clears the stored userToken, and a
 * successful edit or a logout sets the static SheQuActivity.isUserDataChanged flag.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.bean.UserInfoBean;
import com.alrira.fangnale.bean.UserInfoListBean;
import com.alrira.fangnale.imageselector.utils.ImageSelector;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.GlideUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class EditUserInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Request code handed to the image selector; onActivityResult handles only results that carry
     * this value.
     */
    private static final int REQUEST_CODE = 0x00000011;

    private CircleImageView userIconView;
    private TextView userNameView;
    private TextView sexView;
    private TextView myCoinNum;
    private UserInfoBean userInfoBean;
    private EditText edit_text;
    private TextView edit_size;
    /**
     * Nickname length limit. showInputDialog resets it to 12 and uses it for both the input filter
     * and the counter text.
     */
    private int maxSize = 12;
    int checkedItem = 0;
    /**
     * Index picked in the sex dialog. -1 means no option has been tapped since the dialog opened.
     */
    int yourChoice;

    /**
     * Paths returned by the image selector. uploadImage sends every entry, while onActivityResult
     * previews only the first.
     */
    private ArrayList<String> images;

    /**
     * Shared by the sendInviteCode and editUserInfo callbacks, so it holds only the most recent
     * reply.
     */
    private int respCode; //服务端返回的信息码
    private String respMsg; //返回的消息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
        ((ImageView) findViewById(R.id.set_exit)).setOnClickListener(this);
        userIconView = (CircleImageView) findViewById(R.id.set_icon);
        ((RelativeLayout) findViewById(R.id.set_icon_desc)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.my_coin)).setOnClickListener(this);
        RelativeLayout sendInviteCodeLayout = (RelativeLayout) findViewById(R.id.send_invite_code);
        myCoinNum = (TextView) findViewById(R.id.my_coin_num);
        sendInviteCodeLayout.setOnClickListener(this);
        userNameView = (TextView) findViewById(R.id.nick_name);
        sexView = (TextView) findViewById(R.id.sex_name);

        // When the extra is absent (MyActivity sends none before the profile loads), no field is
        // filled and the name, sex and logout rows, which read it, get no click listener.
        userInfoBean = (UserInfoBean) getIntent().getSerializableExtra("userInfoBean");
        if (userInfoBean != null) {
            GlideUtils.loadImage(EditUserInfoActivity.this, userInfoBean.icon, userIconView, null);
            userNameView.setText(userInfoBean.userName);
            // Sex codes: 1 shows 男, 2 shows 女, and any other value, including 0, shows 保密.
            // editUserInfo repeats this mapping after an update.
            if (userInfoBean.sex == 1)
                sexView.setText("男");
            else if (userInfoBean.sex == 2)
                sexView.setText("女");
            else sexView.setText("保密");
            myCoinNum.setText(String.valueOf(userInfoBean.score));

            ((RelativeLayout) findViewById(R.id.nickName)).setOnClickListener(this);
            ((RelativeLayout) findViewById(R.id.sex)).setOnClickListener(this);
            findViewById(R.id.logout_button).setOnClickListener(EditUserInfoActivity.this);
        }

    }

    //修改昵称对话框
    private void showInputDialog(String title) {
        // Only the nickName row opens this dialog, and that row is wired only when userInfoBean is
        // non-null, so userInfoBean is set here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input, null);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView dialogYes = view.findViewById(R.id.dialog_yes);
        TextView dialogNo = view.findViewById(R.id.dialog_no);

        dialogTitle.setText(title);
        dialogYes.setText("确定");
        dialogNo.setText("取消");

        // edit_text is a field shared with the invite-code dialog; each dialog reassigns it when
        // it opens.
        edit_text = view.findViewById(R.id.edit_text);
        edit_size = view.findViewById(R.id.edit_size);

        maxSize = 12;
        edit_text.setText(userInfoBean.userName);
        // The counter starts at the current name's length, e.g. a 5-character name shows 5/12, and
        // the cursor goes to the end of the prefilled text.
        edit_size.setText(userInfoBean.userName.length() + "/" + maxSize);
        edit_text.setSelection(userInfoBean.userName.length());

        // Caps further input at maxSize characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxSize)};
        edit_text.setFilters(filters);

        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the change counts, so the counter always shows
                // the full length, e.g. typing one character into "abcd" gives 5/12.
                String editable = edit_text.getText().toString();
                int len = editable.length();
                edit_size.setText(len + "/" + maxSize);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        builder.setView(view);
        // The shown dialog is kept so the custom TextView buttons in the inflated layout can
        // dismiss it; they are not the builder's own buttons.
        final AlertDialog dialog = builder.show();

        dialogYes.setOnClickListener(v -> {
            String userName = edit_text.getText().toString();
            try {
                // URL-encoded because editUserInfo appends the value straight into the query
                // string. UTF-8 is a standard charset, so the catch is not reached in practice.
                editUserInfo("userName", URLEncoder.encode(userName, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Dismissed right after the request starts; the result arrives later through
            // editUserInfo's callback.
            dialog.dismiss();
        });

        dialogNo.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    //填写邀请码对话框
    private void showInviteCodeDialog() {
        // Unlike the nickname dialog, this one has no prefill, length filter or counter.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_prize, null);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView dialogYes = view.findViewById(R.id.dialog_yes);
        TextView dialogNo = view.findViewById(R.id.dialog_no);

        dialogTitle.setText("填写邀请码");
        dialogYes.setText("确定");
        dialogNo.setText("取消");
        edit_text = view.findViewById(R.id.edit_text);

        builder.setView(view);
        AlertDialog dialog = builder.show();

        dialogYes.setOnClickListener(v -> {
            String inviteCode = edit_text.getText().toString();
            try {
                sendInviteCode(URLEncoder.encode(inviteCode, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            dialog.dismiss();
        });

        dialogNo.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    //发送邀请码
    private void sendInviteCode(String param) {
        String url = NetConstant.SEND_INVITE_CODE;
        // The encoded code is sent as the inviteCode query parameter, and the link then passes
        // through ApiUtils.addParams.
        String link = url + "?inviteCode=" + param;
        OkHttpClientManager.getAsyn(ApiUtils.addParams(EditUserInfoActivity.this, link), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    RespBean respBean = RespBean.fromJSONData(response);
                    respCode = respBean.code;
                    respMsg = respBean.msg;
                    // Code 1000 clears the saved userToken. The server message is shown as a toast
                    // whatever the code.
                    if (respCode == 1000) {
                        SharedPreferencesUtils.setParam(EditUserInfoActivity.this, "userToken", "");
                    }
                    Toast.makeText(EditUserInfoActivity.this, respMsg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(EditUserInfoActivity.this, "获取失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    //性别选择对话框
    private void showSingleChoiceDialog() {
        // The option order matches the stored sex codes, so index 0/1/2 maps to 保密/男/女. The index
        // is sent unchanged as the new value, and userInfoBean.sex serves as the preselected
        // index.
        final String[] items = {"保密", "男", "女"};
        // Reset on each opening so that pressing 确定 without tapping sends nothing; e.g. opening
        // with sex 1 and confirming leaves it at 1.
        yourChoice = -1;
        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
        singleChoiceDialog.setTitle("选择性别");
        checkedItem = userInfoBean.sex;
        // 第二个参数是默认选项，此处为当前性别
        singleChoiceDialog.setSingleChoiceItems(items, userInfoBean.sex, (dialog, which) -> yourChoice = which);
        singleChoiceDialog.setPositiveButton("确定", (dialog, which) -> {
            if (yourChoice != -1) {
                editUserInfo("sex", "" + yourChoice);
            }
        });
        singleChoiceDialog.setNegativeButton("取消", (dialog, which) -> {
        });
        singleChoiceDialog.show();
    }

    //修改用户信息(param参数名;value参数值)
    private void editUserInfo(String param, String value) {
        String url = NetConstant.EDIT_USER_INFO;
        // Values are appended without further encoding. The nickname and invite code arrive
        // already encoded, while sex indexes and the icon string from uploadImage go in as given.
        String link = url + "?param=" + param + "&value=" + value;
        OkHttpClientManager.getAsyn(ApiUtils.addParams(EditUserInfoActivity.this, link), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    UserInfoListBean userInfoListBean = UserInfoListBean.fromJSONData(response);
                    respCode = userInfoListBean.code;
                    respMsg = userInfoListBean.msg;
                    // Code 1 carries the updated profile. It replaces userInfoBean, so later
                    // dialogs prefill from the server's values.
                    if (respCode == 1) {
                        userInfoBean = userInfoListBean.userInfo;
                        GlideUtils.loadImage(EditUserInfoActivity.this, userInfoBean.icon, userIconView, null);
                        userNameView.setText(userInfoBean.userName);
                        if (userInfoBean.sex == 1)
                            sexView.setText("男");
                        else if (userInfoBean.sex == 2)
                            sexView.setText("女");
                        else sexView.setText("保密");

                        myCoinNum.setText(String.valueOf(userInfoBean.score));

                        // Static flag, also set by logout, raised on every successful edit.
                        SheQuActivity.isUserDataChanged = true;
                    } else {
                        // Any other code is shown as a toast, and 1000 also clears the stored
                        // userToken.
                        if (respCode == 1000) {
                            SharedPreferencesUtils.setParam(EditUserInfoActivity.this, "userToken", "");
                        }
                        Toast.makeText(EditUserInfoActivity.this, respMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("edit", "signView====>555");
                Toast.makeText(EditUserInfoActivity.this, "获取失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 相册选择图片
     */
    private void imageSelect() {
        // Opens the selector for a single picture, with camera and cropping enabled. The result
        // returns to onActivityResult tagged with REQUEST_CODE.
        ImageSelector.builder()
                .useCamera(true) // 设置是否使用拍照
                .setCrop(true)  // 设置是否使用图片剪切功能。
                .setSingle(true)  //设置是否单选
                .setViewImage(true) //是否点击放大图片查看
                .start(EditUserInfoActivity.this, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries REQUEST_CODE and data is handled, whatever resultCode is.
        if (requestCode == REQUEST_CODE && data != null) {
            images = data.getStringArrayListExtra("select_result");
            // The avatar is previewed from the local file before upload. The server's image
            // replaces it only after editUserInfo succeeds.
            Glide.with(EditUserInfoActivity.this).load(new File(images.get(0))).into(userIconView);
            uploadImage();
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage() {
        // Two steps: upload the file, then on code 1 send the returned msg as the new "icon" value
        // through editUserInfo.
        String url = NetConstant.UPLOAD_IMAGE;
        String link = url + "?type=icon";

        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url(ApiUtils.addParams(EditUserInfoActivity.this, link));
        // Each path becomes a multipart file part named mFile0, mFile1 and so on, using the file's
        // own name. With single selection that is just mFile0.
        for (int i = 0; i < images.size(); i++) {
            File imageFile = new File(images.get(i));
            String imageName = imageFile.getName();
            postFormBuilder.addFile("mFile" + i, imageName, imageFile);
        }

        postFormBuilder.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(EditUserInfoActivity.this, "上传失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                RespBean respBean = RespBean.fromJSONData(response);
                if (respBean.code == 1) {
                    editUserInfo("icon", respBean.msg);
                } else {
                    // Failure codes show msg as a toast, and 1000 also clears the stored
                    // userToken.
                    if (respBean.code == 1000) {
                        SharedPreferencesUtils.setParam(EditUserInfoActivity.this, "userToken", "");
                    }
                    Toast.makeText(EditUserInfoActivity.this, respBean.msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The nickName, sex and logout IDs arrive here only when onCreate has wired those rows.
        switch (v.getId()) {

            case R.id.set_exit:
                finish();
                break;
            case R.id.set_icon_desc:
                imageSelect();
                break;
            case R.id.nickName:
                showInputDialog("修改昵称");
                break;
            case R.id.sex:
                showSingleChoiceDialog();
                break;
            case R.id.send_invite_code:
                showInviteCodeDialog();
                break;
            case R.id.logout_button:
                logout();
                break;
            default:
                break;
        }
    }

    //退出登录
    private void logout() {
        // The platform comes from the stored token. It is split on "_", and when there are at
        // least four parts, the text before the first "-" of the first part names the platform.
        // E.g. "qq-1_a_b_c" gives four parts and platform "qq", so the QQ authorization is
        // revoked.
        String userToken = (String) SharedPreferencesUtils.getParam(EditUserInfoActivity.this, "userToken", "");
        // Starts empty, so a null token falls through to the local logout below.
        String[] tokens = new String[0];
        if (userToken != null) {
            tokens = userToken.split("_");
        }

        if (tokens.length >= 4) {
            String platform = tokens[0].split("-")[0];
            Log.i("logout", "platform===>" + platform);
            switch (platform) {
                case "qq":
                    UMShareAPI.get(EditUserInfoActivity.this).deleteOauth(EditUserInfoActivity.this, SHARE_MEDIA.QQ, logoutListener);
                    break;
                case "weixin":
                    UMShareAPI.get(EditUserInfoActivity.this).deleteOauth(EditUserInfoActivity.this, SHARE_MEDIA.WEIXIN, logoutListener);
                    break;
                // Other platforms, and tokens with fewer than four parts, skip the third-party
                // revoke.
                default:
                    break;
            }
        }
        // The local logout runs whatever the platform or the revoke outcome. The token is cleared,
        // the flag is set and the screen closes without waiting for logoutListener.
        SharedPreferencesUtils.setParam(EditUserInfoActivity.this, "userToken", "");
        SheQuActivity.isUserDataChanged = true;
        finish();
    }

    /**
     * Callbacks for the revoke in logout. They only log, except onError, which also shows the
     * error message as a toast.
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
            Toast.makeText(EditUserInfoActivity.this, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Log.i("logout", "===>取消了");
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired Umeng analytics calls: onResume/onPageStart here and onPause/onPageEnd below
        // track this page under the name "EditUserInfo".
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("EditUserInfo");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("EditUserInfo");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes the event unchanged to the default key handling.
        return super.onKeyDown(keyCode, event);
    }


}
