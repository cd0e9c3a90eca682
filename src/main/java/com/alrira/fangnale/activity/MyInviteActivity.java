/*
 * Shows the user's invite code and shares an invite web link through the share SDK. The user info
 * arrives in the starting intent. shareApp builds the link, adding the uid taken from the stored
 * token, and builds a title with fallbacks and a description that contains the invite code. A
 * successful share triggers shareOk, which tells the server and shows its reply. onActivityResult
 * forwards results to the share SDK.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.bean.UserInfoBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;

import okhttp3.Request;

public class MyInviteActivity extends Activity implements View.OnClickListener {

	// 将定义放在onCreate()方法外，跟其它方法同层
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onResult(SHARE_MEDIA plat) {
			shareOk();
			Toast.makeText(MyInviteActivity.this, "成功了", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA plat, Throwable t) {
			Toast.makeText(MyInviteActivity.this, "失败" + t.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(MyInviteActivity.this, "取消了", Toast.LENGTH_LONG)
					.show();
		}
	};

	/**
	 * Hold the code and message of the latest share-success reply.
	 */
	private int respCode;
	private String respMsg;

	UserInfoBean userInfoBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		setContentView(R.layout.activity_my_invite);

		findViewById(R.id.my_invite_exit).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.my_invite_button)).setOnClickListener(this);

		Intent intent = getIntent();
		// The caller must pass a UserInfoBean under "userInfo". Its inviteCode is shown here and
		// reused in the share text.
		userInfoBean = (UserInfoBean) intent.getSerializableExtra("userInfo");
		TextView inviteCode = (TextView) findViewById(R.id.my_invite_code);
		inviteCode.setText(userInfoBean.inviteCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_invite_exit:// 退出
			finish();
			break;
		case R.id.my_invite_button:// 分享
			shareApp();
			break;
		}
	}

	private void shareApp() {
        UMImage umImage = new UMImage(this, R.drawable.ic_launcher);  //缩略图
        // The link and title come from the stored start data, with built-in defaults when either
        // is null or empty.
        String shareLink = Utils.getStartBean(this).shareBean.shareLink;
        if (shareLink == null || shareLink.equals("")) {//无分享链接，则取默认值
            shareLink = "http://www.share-site.example/share.html";
        }
        //邀请链接加上用户uid
		String token = (String) SharedPreferencesUtils.getParam(this,
				"userToken", "");
		String uid = "";
        if (!TextUtils.isEmpty(token)) {
			// Only a token with exactly four underscore-separated parts yields a uid, taken from
			// the second part. For example, "a_b_c_d" gives "b". Any other shape leaves uid empty,
			// and the link is shared without it.
			String[] array = token.split("_");
			if (array.length == 4) {
				uid = array[1];
			}
        }
		if (!TextUtils.isEmpty(uid)) {
			shareLink = shareLink + "?uid=" + uid;
		}
        String shareTitle = Utils.getStartBean(this).shareBean.shareTitle;
        if (shareTitle == null || shareTitle.equals("")) {//无分享标题，则取默认值
            shareTitle = "向你推荐悠兔电视,电视频道超多超流畅!";
        }
        String shareDescription = "新用户点击下载APP，注册登录，输入我的邀请码"+userInfoBean.inviteCode+"，获取积分奖励！";
		UMWeb web = new UMWeb(shareLink);
		web.setTitle(shareTitle);//标题
		web.setThumb(umImage);  //缩略图
		web.setDescription(shareDescription);//描述
		// Opens the share panel with five platforms; the outcome is reported to umShareListener.
		new ShareAction(MyInviteActivity.this)
				.withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
				.setCallback(umShareListener).open();
	}

	/**
	 * 请求分享成功接口并提示返回信息
	 */
	private void shareOk() {
		// Called only after a share reports success. Code 1000 blanks the stored token, and the
		// server message is shown either way.
		String url = NetConstant.SHARE_OK;
		OkHttpClientManager.getAsyn(ApiUtils.addParams(this, url),
				new OkHttpClientManager.StringCallback() {
					@Override
					public void onResponse(String response) {
						try {
							RespBean respBean = RespBean.fromJSONData(response);
							respCode = respBean.code;
							respMsg = respBean.msg;
							if (respCode == 1000) {//没有登录
								SharedPreferencesUtils.setParam(MyInviteActivity.this,
										"userToken", "");
							}
							Toast.makeText(MyInviteActivity.this, respMsg,
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Request req, IOException exception) {
						Toast.makeText(MyInviteActivity.this, "获取失败", Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result is passed to the share SDK so it can report the outcome of the platform
		// screen to umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
