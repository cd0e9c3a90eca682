/*
 * Parses one message, reading the sender through UserBean.fromJSONData when a "from" object is
 * present.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One message: its sender ("from"), time in seconds and text. from is never null.
 */
public class MsgBean implements Serializable
{
    /**
     * Stays this empty UserBean when "from" is absent or not an object, because optJSONObject then
     * returns null.
     */
    public UserBean from = new UserBean();
    public long time;
    public String msgCont;

    public static MsgBean fromJSONData(String str)
    {
        MsgBean bean = new MsgBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            // optLong gives 0 when "time" is missing.
            bean.time = jsonObject.optLong("time");
            bean.msgCont = jsonObject.optString("msgCont");
            JSONObject from = jsonObject.optJSONObject("from");
            if (from != null)
            {
                bean.from = UserBean.fromJSONData(from.toString());
            }
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
