/*
 * Loads purchase records from the buy record endpoint once, when the screen is created, and shows
 * them in a list. onCreate binds the adapter to buyRecordBeanList and then calls getBuyRecord,
 * whose callback refills that same list and notifies the adapter. A response code of 1 means
 * success. Code 1000 also clears the stored "userToken" preference before showing the server
 * message. The exit view closes the screen.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.BuyRecordAdapter;
import com.alrira.fangnale.bean.BuyRecordBean;
import com.alrira.fangnale.bean.BuyRecordListBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class BuyRecordActivity extends Activity implements View.OnClickListener{
    private BuyRecordAdapter buyRecordAdapter;
    /**
     * Shared with the adapter and mutated in place, so the adapter sees each refill.
     */
    private final List<BuyRecordBean> buyRecordBeanList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buy_record);

        findViewById(R.id.buy_record_exit).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.buy_record_list);
        // A transparent selector means tapping a row shows no highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        buyRecordAdapter = new BuyRecordAdapter(BuyRecordActivity.this, buyRecordBeanList);
        listView.setAdapter(buyRecordAdapter);

        // Runs after the adapter is assigned, because the response callback calls
        // notifyDataSetChanged on it without a null check.
        getBuyRecord();
    }

    private void getBuyRecord() {
        String url = ApiUtils.addParams(BuyRecordActivity.this, NetConstant.BUY_RECORD);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(BuyRecordActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    BuyRecordListBean resultListBean = BuyRecordListBean.fromJSONData(response);
                    int code = resultListBean.code;
                    String msg = resultListBean.msg;
                    // On success the list is replaced even when the result is empty; an empty
                    // result then gets a long toast.
                    if (code == 1) {
                        buyRecordBeanList.clear();
                        buyRecordBeanList.addAll(resultListBean.buyRecordBeanList);
                        buyRecordAdapter.notifyDataSetChanged();

                        if(buyRecordBeanList.size()==0){
                            Toast.makeText(BuyRecordActivity.this, "当前暂无数据", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Code 1000 resets the saved userToken to an empty string. Every other
                        // failure code only shows the message.
                        if (code == 1000)
                            SharedPreferencesUtils.setParam(BuyRecordActivity.this, "userToken", "");
                        Toast.makeText(BuyRecordActivity.this, msg, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // Parse errors are only printed, and the list keeps its previous content.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.buy_record_exit){
            finish();
        }
    }
}
