/*
 * Parses the Alipay order reply with optInt and optString, so absent keys give 0 or an empty
 * string.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The reply to an Alipay order: code, msg and the signed order string in "data".
 */
public class AliPayBean implements Serializable
{
    public int code;
    public String msg;
    public String data;

    /**
     * Text that is not a JSON object throws in the JSONObject constructor before any field is set,
     * so the bean comes back with code 0 and null strings, as for empty input.
     */
    public static AliPayBean fromJSONData(String str)
    {
        AliPayBean bean = new AliPayBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
            bean.data = jsonObject.optString("data");
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
