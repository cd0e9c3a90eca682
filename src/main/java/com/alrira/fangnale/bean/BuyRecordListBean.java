/*
 * Parses a response object into code, msg and a list of BuyRecordBean, each rebuilt from the
 * string form of one element of the data array. Null or empty input returns code 0, msg null and
 * the list null.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyRecordListBean implements Serializable
{
    public int code;
    public String msg;
    public List<BuyRecordBean> buyRecordBeanList = null;

    public static BuyRecordListBean fromJSONData(String str)
    {
        BuyRecordListBean bean = new BuyRecordListBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");

            // When data is absent or not an array this throws, so the bean keeps code and msg but
            // buyRecordBeanList stays null. A bad element midway leaves a partial list.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            bean.buyRecordBeanList = new ArrayList<BuyRecordBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject data = jsonArray.getJSONObject(i);
                BuyRecordBean participant = BuyRecordBean.fromJSONData(data.toString());
                bean.buyRecordBeanList.add(participant);
            }
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
