/*
 * Parses one page of prizes into code, msg, page, totalPage and a list of PrizeBean, each rebuilt
 * from the string form of one element of the data array. Null or empty input returns all defaults
 * with prizeBeanList null.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrizeListBean implements Serializable
{
    public int code;
    public String msg;
    public int page;
    public int totalPage;
    public List<PrizeBean> prizeBeanList = null;

    public static PrizeListBean fromJSONData(String str)
    {
        PrizeListBean bean = new PrizeListBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
            bean.page = jsonObject.optInt("page");
            bean.totalPage = jsonObject.optInt("totalPage");
            // When data is missing or not an array this throws, so prizeBeanList stays null while
            // the paging fields remain set. A failing element leaves a partial list.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            bean.prizeBeanList = new ArrayList<PrizeBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject data = jsonArray.getJSONObject(i);
                PrizeBean participant = PrizeBean.fromJSONData(data.toString());
                bean.prizeBeanList.add(participant);
            }
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
