/*
 * Parses a prize-draw reply into code, msg, score, drawScore, prizeNum and prizeMsg.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PrizeGoBean implements Serializable
{
    public int code;
    public String msg;
    public int score;
    public int drawScore;
    public int prizeNum;
    public String prizeMsg;

    public static PrizeGoBean fromJSONData(String str)
    {
        PrizeGoBean bean = new PrizeGoBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            // Missing keys give 0 or empty strings through the opt getters. Null, empty or
            // unparsable input returns the bean with zeros and null strings.
            JSONObject jsonObject = new JSONObject(str);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
            bean.score = jsonObject.optInt("score");
            bean.drawScore = jsonObject.optInt("drawScore");
            bean.prizeNum = jsonObject.optInt("prizeNum");
            bean.prizeMsg = jsonObject.optString("prizeMsg");
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
