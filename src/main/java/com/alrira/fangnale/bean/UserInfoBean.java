/*
 * Parses the user-info JSON into a UserInfoBean, one field per key, with the org.json opt defaults
 * for missing keys.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The signed-in user's own data. sex: 0 unknown, 1 male, 2 female. vipEndTime is in seconds, 0
 * when the user never had VIP.
 */
public class UserInfoBean implements Serializable
{
    public String icon;
    public String userName;
    public int sex;
    public int score;
    public boolean isVip;
    public long vipEndTime;
    public String vipInfo;
    public String inviteCode;

    public static UserInfoBean fromJSONData(String str)
    {
        UserInfoBean bean = new UserInfoBean();
        // Empty or null input returns a bean whose strings are null, while parsed JSON that lacks
        // a key gives an empty string, so callers can see either null or "" for absent text.
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.icon = jsonObject.optString("icon");
            bean.userName = jsonObject.optString("userName");
            bean.sex = jsonObject.optInt("sex");
            bean.score = jsonObject.optInt("score");
            bean.isVip = jsonObject.optBoolean("isVip");
            // A missing vipEndTime reads as 0, matching the never-VIP value.
            bean.vipEndTime = jsonObject.optLong("vipEndTime");
            bean.vipInfo = jsonObject.optString("vipInfo");
            bean.inviteCode = jsonObject.optString("inviteCode");
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
