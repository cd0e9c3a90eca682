/*
 * Handles WeChat payment results sent back to the app. On creation and on each new intent, the
 * WeChat API object parses the intent and calls onResp. For pay responses, onResp turns the error
 * code into a dialog, and dismissing that dialog finishes the activity. A success code also starts
 * an asynchronous pay-ok request, whose reply sets SheQuActivity's user-data-changed flag.
 */
package com.alrira.fangnale.wxapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.activity.SheQuActivity;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import java.io.IOException;

import okhttp3.Request;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    // 微信支付需要的api
    private IWXAPI api;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // api has to be assigned here because onNewIntent uses this same object for later intents.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent, which is also the one passed to
        // the API.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private void payOk() {

        OkHttpClientManager.StringCallback callback = new OkHttpClientManager.StringCallback() {


            @Override
            public void onResponse(String response) {

                // Only the flag is set, and the response body is ignored.
                SheQuActivity.isUserDataChanged = true;

            }

            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(WXPayEntryActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

        };

        // The request runs asynchronously, so the success dialog stays responsive while it is in
        // flight.
        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.PAY_OK), callback);

    }

    @Override
    public void onResp(BaseResp resp) {

        int type = resp.getType();

        int code = resp.errCode;
        String err = resp.errStr;

        // Type and error string are concatenated, so type 3 with a null errStr logs "3null".
        Log.i("微信支付回调" ,type + err);

        //支付
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {



            // Code 0 shows success and calls payOk, -1 appends errStr, and -2 shows the cancel
            // message; any other code is printed as a number, so -3 gives "支付错误-3".
            switch (code) {
                case 0:
                    // The dialog appears before payOk starts, and finish waits until the user
                    // dismisses it.
                    showAlert(this, "支付成功", dialog -> finish());
                    payOk();
                    break;
                case -1:
                    showAlert(this, "支付失败" + err, dialog -> finish());
                    break;
                case -2:
                    showAlert(this, "支付取消", dialog -> finish());
                    break;
                default:
                    showAlert(this, "支付错误" + code, dialog -> finish());
                    break;
            }

        }
    }

    /**
     * the alert dialog.
     *
     * @param context    : context.
     * @param toShowText : text to show in alert dialog
     */
    private static void showAlert(Context context, String toShowText) {
        showAlert(context, toShowText, null);
    }

    /**
     * the alert dialog.
     *
     * @param context    : context.
     * @param toShowText : text to show in alert dialog.
     * @param listener   : listener
     */
    private static void showAlert(Context context, String toShowText,
                                  DialogInterface.OnDismissListener listener) {

        // The confirm button has no handler, but tapping it still closes the dialog and so
        // triggers the dismiss listener.
        new AlertDialog.Builder(context).setMessage(toShowText)
                .setPositiveButton(
                        R.string.confirm, null)
                .setOnDismissListener(listener).show();

    }


    /**
     * Incoming requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {

    }


}
