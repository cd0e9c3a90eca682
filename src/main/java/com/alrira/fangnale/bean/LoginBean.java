/*
 * Parses a login response into code, msg and token.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LoginBean implements Serializable
{
    public int code;
    public String msg;
    public String token;

    public static LoginBean fromJSONData(String str)
    {
        LoginBean bean = new LoginBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            // Missing keys give code 0 and empty strings. Only input that is not a JSON object
            // leaves msg and token null.
            JSONObject jsonObject = new JSONObject(str);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
            bean.token = jsonObject.optString("token");
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
