/*
 * Parses the code and msg pair found in a response object.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class RespBean implements Serializable
{
    public int code;
    public String msg;

    public static RespBean fromJSONData(String str)
    {
        RespBean bean = new RespBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            // Null, empty or non-JSON input leaves code 0 and msg null. A missing msg key gives an
            // empty string.
            JSONObject jsonObject = new JSONObject(str);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
        }
        catch (Exception e)
        {

        }
        return bean;
    }

}
