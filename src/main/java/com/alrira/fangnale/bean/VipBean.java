package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One VIP term that can be bought with score: its name and its price in score.
 */
public class VipBean implements Serializable
{
    public String name;
    public int score;

    public static VipBean fromJSONData(String str)
    {
        VipBean bean = new VipBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.name = jsonObject.optString("name");
            bean.score = jsonObject.optInt("score");
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
