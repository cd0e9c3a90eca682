/*
 * Holds one comment, its like count and like flag, and its author. It is filled either by the full
 * constructor or from a JSON object string, where missing scalar keys become an empty string, 0 or
 * false through the opt getters.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CommentBean implements Serializable
{
    public String id;
    public String comment;
    public long createTime;
    public int upNum;
    public boolean isLikeComment;
    public UserBean userBean;

    public static CommentBean fromJSONData(String str)
    {
        CommentBean bean = new CommentBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.id = jsonObject.optString("id");
            bean.comment = jsonObject.optString("comment");
            bean.createTime = jsonObject.optLong("createTime");
            bean.upNum = jsonObject.optInt("upNum");
            bean.isLikeComment = jsonObject.optBoolean("isLikeComment");
            // getJSONObject throws when user is absent or not an object. The earlier fields are
            // already assigned, so the bean comes back with them filled and userBean null.
            bean.userBean = UserBean.fromJSONData(jsonObject.getJSONObject("user").toString());

        }
        catch (Exception e)
        {

        }
        return bean;
    }

    public CommentBean(String id, String comment, long createTime, int upNum, boolean isLikeComment, UserBean userBean)
    {
        this.id = id;
        this.comment = comment;
        this.createTime = createTime;
        this.upNum = upNum;
        this.isLikeComment = isLikeComment;
        this.userBean = userBean;
    }

    /**
     * No-argument constructor used by fromJSONData; every field keeps its default until parsing
     * sets it.
     */
    public CommentBean()
    {
    }
}
