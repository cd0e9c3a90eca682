/*
 * Parses a response with code, msg, score and a buyList array, turning each array entry into a
 * VipBean by passing its JSON text to VipBean.fromJSONData.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipListBean implements Serializable {
    public int code;
    public String msg;
    public int score;
    public List<VipBean> vipBuyList = null;

    public static VipListBean fromJSONData(String str){
        VipListBean bean = new VipListBean();
        if(TextUtils.isEmpty(str)){
            return bean;
        }
        try {
            JSONObject object = new JSONObject(str);
            bean.code = object.optInt("code");
            bean.msg = object.optString("msg");
            bean.score = object.optInt("score");
            // A missing buyList throws and leaves vipBuyList null; code, msg and score are set
            // before this point, so they survive.
            JSONArray dataInfo = object.getJSONArray("buyList");
            bean.vipBuyList = new ArrayList<VipBean>(dataInfo.length());
            for (int i = 0; i < dataInfo.length(); i++) {
                // getJSONObject throws on a non-object entry, aborting the loop with the list
                // holding only the entries before it.
                bean.vipBuyList.add(VipBean.fromJSONData(dataInfo.getJSONObject(i).toString()));
            }

        } catch (Exception e) {

        }

        return bean;
    }

}
