/*
 * Holds one download's name, url, progress, file size, speed, remaining time and status. It is set
 * either by the full constructor or from a JSON object string, with fileSize, speed and needTime
 * kept as strings.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class DownloadBean
{
    public String name;
    public String url;
    public int progress;
    public String fileSize;
    public String speed;
    public String needTime;
    public int status;

    public static DownloadBean fromJSONData(String str)
    {
        DownloadBean bean = new DownloadBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            // Every key is read with an opt getter, so missing keys give empty strings or 0. Only
            // input that is not a JSON object reaches the catch, which leaves every field at its
            // default.
            JSONObject jsonObject = new JSONObject(str);
            bean.name = jsonObject.optString("name");
            bean.url = jsonObject.optString("url");

            bean.progress = jsonObject.optInt("progress");
            bean.fileSize = jsonObject.optString("fileSize");
            bean.speed = jsonObject.optString("speed");
            bean.needTime = jsonObject.optString("needTime");
            bean.status = jsonObject.optInt("status");
        }
        catch (Exception e)
        {

        }
        return bean;
    }

    public DownloadBean(String name, String url, int progress, String fileSize, String speed, String needTime, int status)
    {
        this.name = name;
        this.url = url;
        this.progress = progress;
        this.fileSize = fileSize;
        this.speed = speed;
        this.needTime = needTime;
        this.status = status;
    }

    public DownloadBean()
    {
    }
}
