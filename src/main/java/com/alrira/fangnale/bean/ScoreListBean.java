/*
 * Parses one page of score records into code, msg, page, totalPage and a list of ScoreBean, each
 * rebuilt from the string form of one element of the data array. Null or empty input returns all
 * defaults with scoreBeanList null.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreListBean implements Serializable
{
    public int code;
    public String msg;
    public int page;
    public int totalPage;
    public List<ScoreBean> scoreBeanList = null;

    public static ScoreListBean fromJSONData(String str)
    {
        ScoreListBean bean = new ScoreListBean();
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
            // A missing or non-array data key throws here, so scoreBeanList stays null while the
            // paging fields remain set. A failing element leaves only the earlier entries.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            bean.scoreBeanList = new ArrayList<ScoreBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject data = jsonArray.getJSONObject(i);
                ScoreBean participant = ScoreBean.fromJSONData(data.toString());
                bean.scoreBeanList.add(participant);
            }
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
