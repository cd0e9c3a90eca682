/*
 * Parses one page of comments. It reads code, msg, page, totalPage and count, then builds a list
 * of CommentBean from the comments array rather than a data key. Null or empty input returns all
 * defaults with commentDataList null.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListBean implements Serializable
{
    public int code;
    public String msg;
    public int page;
    public int totalPage;
    public int count;
    public List<CommentBean> commentDataList = null;

    public static CommentListBean fromJSONData(String str)
    {
        CommentListBean bean = new CommentListBean();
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
            bean.count = jsonObject.optInt("count");
            // A missing or non-array comments key throws here, so the five scalar fields stay set
            // and commentDataList stays null. A failing element leaves the list holding only the
            // earlier entries.
            JSONArray jsonArray = jsonObject.getJSONArray("comments");
            bean.commentDataList = new ArrayList<CommentBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject data = jsonArray.getJSONObject(i);
                CommentBean participant = CommentBean.fromJSONData(data.toString());
                bean.commentDataList.add(participant);
            }
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
