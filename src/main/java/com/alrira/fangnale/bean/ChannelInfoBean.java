package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One channel of the server catalogue. The two constructors take icon and path in different
 * orders, as their callers in DBHelper pass them.
 */
public class ChannelInfoBean implements Serializable
{
    public String ename;
    public String name;
    public String icon;
    public String path;
    public String epgText;

    public ChannelInfoBean()
    {
    }

    public ChannelInfoBean(String ename, String name, String icon, String path)
    {
        this.ename = ename;
        this.name = name;
        this.icon = icon;
        this.path = path;
    }

    public ChannelInfoBean(String ename, String name, String path, String epgText, String icon)
    {
        this.ename = ename;
        this.name = name;
        this.path = path;
        this.epgText = epgText;
        this.icon = icon;
    }

    /**
     * Missing keys give empty strings; null or empty input leaves the fields null.
     */
    public static ChannelInfoBean fromJSONData(String str)
    {
        ChannelInfoBean bean = new ChannelInfoBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.ename = jsonObject.optString("ename");
            bean.name = jsonObject.optString("name");
            bean.icon = jsonObject.optString("icon");
            bean.path = jsonObject.optString("path");
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
