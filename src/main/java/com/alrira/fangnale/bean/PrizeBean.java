/*
 * Holds one prize entry: id, prize text, expiry time, status and the canUse flag. It is filled by
 * the full constructor or from a JSON object string.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PrizeBean implements Serializable
{
    public int id;
    public String prize;
    public long expireTime;
    public String status;
    public int canUse;

    public static PrizeBean fromJSONData(String str)
    {
        PrizeBean bean = new PrizeBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.id = jsonObject.optInt("id");
            bean.prize = jsonObject.optString("prize");
            // expireTime is read as a long, so large timestamp values are not truncated. Missing
            // keys give 0 or an empty string, and only non-JSON input leaves prize and status
            // null.
            bean.expireTime = jsonObject.optLong("expireTime");
            bean.status = jsonObject.optString("status");
            bean.canUse = jsonObject.optInt("canUse");
        }
        catch (Exception e)
        {

        }
        return bean;
    }

    public PrizeBean(int id, String prize, long expireTime, String status, int canUse)
    {
        this.id = id;
        this.prize = prize;
        this.expireTime = expireTime;
        this.status = status;
        this.canUse = canUse;
    }

    public PrizeBean()
    {
    }
}
