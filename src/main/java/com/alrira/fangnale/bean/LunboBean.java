/*
 * Parses a playback schedule object into two parts. The first is the current item's title, play
 * URL and seek value. The second is the next item's title, URL and start and end dates.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LunboBean implements Serializable
{
    public String curTitle;
    public String curPlayUrl;
    public int seek;
    public String nextTitle;
    public String nextPlayUrl;
    public String nextStartDate;
    public String nextEndDate;

    public static LunboBean fromJSONData(String str)
    {
        LunboBean bean = new LunboBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            // All reads use opt getters, so absent strings become empty and seek becomes 0. The
            // two dates stay as the raw strings from the JSON. Unparsable input leaves every
            // string null.
            JSONObject jsonObject = new JSONObject(str);
            bean.curTitle = jsonObject.optString("curTitle");
            bean.curPlayUrl = jsonObject.optString("curPlayUrl");
            bean.seek = jsonObject.optInt("seek");
            bean.nextTitle = jsonObject.optString("nextTitle");
            bean.nextPlayUrl = jsonObject.optString("nextPlayUrl");
            bean.nextStartDate = jsonObject.optString("nextStartDate");
            bean.nextEndDate = jsonObject.optString("nextEndDate");

        }
        catch (Exception e)
        {
        }
        return bean;
    }

}
