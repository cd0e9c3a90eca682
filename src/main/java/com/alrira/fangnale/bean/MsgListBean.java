/*
 * Parses one page of messages into code, msg, page, totalPage and a list of MsgBean, each rebuilt
 * from the string form of one element of the data array. Null or empty input returns all defaults
 * with msgBeanList null.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgListBean implements Serializable
{
    public int code;
    public String msg;
    public int page;
    public int totalPage;
    public List<MsgBean> msgBeanList = null;

    public static MsgListBean fromJSONData(String str)
    {
        MsgListBean bean = new MsgListBean();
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
            // A missing or non-array data key throws here, so the paging fields stay set and
            // msgBeanList stays null. An element that fails midway leaves only the earlier entries
            // in the list.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            bean.msgBeanList = new ArrayList<MsgBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject data = jsonArray.getJSONObject(i);
                MsgBean participant = MsgBean.fromJSONData(data.toString());
                bean.msgBeanList.add(participant);
            }
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
