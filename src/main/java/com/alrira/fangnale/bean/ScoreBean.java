package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One score change: type "get" for a gain (anything else is a spend), reason, time in seconds
 * and the change as shown text (e.g. "+10").
 */
public class ScoreBean implements Serializable
{
    public String type = "";
    public String reason;
    public long time;
    public String change;

    public static ScoreBean fromJSONData(String str)
    {
        ScoreBean bean = new ScoreBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.type = jsonObject.optString("type");
            bean.reason = jsonObject.optString("reason");
            bean.time = jsonObject.optLong("time");
            bean.change = jsonObject.optString("change");
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
