/*
 * Parses a response object into code, msg and a list of ArticleBean, each rebuilt from the string
 * form of one element of the data array. Null or empty input returns a bean with code 0, msg null
 * and the list null.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleListBean implements Serializable
{
    public int code;
    public String msg;
    public List<ArticleBean> articleBeanList = null;

    public static ArticleListBean fromJSONData(String str)
    {
        ArticleListBean bean = new ArticleListBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");

            // A missing or non-array data key throws here, and the empty catch returns the bean
            // with code and msg set but the list null. A failing element leaves only the earlier
            // entries in the list.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            bean.articleBeanList = new ArrayList<ArticleBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject data = jsonArray.getJSONObject(i);
                ArticleBean participant = ArticleBean.fromJSONData(data.toString());
                bean.articleBeanList.add(participant);
            }
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
