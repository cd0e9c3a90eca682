/*
 * Parses a response object into code, msg and a list of GoodsBean, each rebuilt from one element
 * of the data array. Null or empty input returns code 0, msg null and the list null.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsListBean implements Serializable
{
    public int code;
    public String msg;
    public List<GoodsBean> goodBeanList = null;

    public static GoodsListBean fromJSONData(String str)
    {
        GoodsListBean bean = new GoodsListBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");

            // If data is absent or not an array this throws, so goodBeanList stays null while code
            // and msg remain set. A bad element leaves a partial list.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            bean.goodBeanList = new ArrayList<GoodsBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject data = jsonArray.getJSONObject(i);
                GoodsBean participant = GoodsBean.fromJSONData(data.toString());
                bean.goodBeanList.add(participant);
            }
        }
        catch (Exception e)
        {

        }
        return bean;
    }

}
