/*
 * Parses a draw result: code, msg, score, drawScore and the prize strings from prizeList. The list
 * starts empty, so callers get a non-null list even on empty input or a failed parse.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawPrizeBean implements Serializable
{
    public int code;
    public String msg;
    public int score;
    public int drawScore;
    public List<String> prizeList = new ArrayList<String>();

    public static DrawPrizeBean fromJSONData(String str)
    {
        DrawPrizeBean bean = new DrawPrizeBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
            bean.score = jsonObject.optInt("score");
            bean.drawScore = jsonObject.optInt("drawScore");

            // optJSONArray returns null when prizeList is missing, so length() then throws. The
            // catch keeps the empty list and the scalar fields already read.
            JSONArray jsonArray = jsonObject.optJSONArray("prizeList");

            for (int i = 0; i < jsonArray.length(); i++)
            {
                bean.prizeList.add(jsonArray.getString(i));
            }
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
