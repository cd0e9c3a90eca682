/*
 * Turns the STATUS reply JSON into a StartBean, with nested factories for the ad and browser
 * parts; updateData and shareData go to UpdateBean and ShareBean. Every field starts at a default,
 * and fromJSONData overwrites each one it reads, so a missing key yields the org.json opt default
 * (empty string, 0 or false) rather than null. Any exception stops parsing midway, keeping the
 * values already read and the defaults for the rest.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start config (STATUS reply, cached in the preference startStr). The sub-beans and hostList
 * are never null, so callers may read adBean.ttSplash or shareBean.shareLink without checks.
 */
public class StartBean implements Serializable
{
    public long serTime;
    public int sourceVersion;
    public String sourceName = "";
    public String qqCode = "";
    public String banChannels = "";
    public boolean adStatus;
    public String playStatus = "";
    public int jsVersion;
    public String jsUrl = "";
    public String userToken = "";
    public String desc = "";
    /**
     * Filled in order from hostsData; it stays empty when that key is absent or is not an array.
     */
    public List<String> hostList = new ArrayList<String>();
    public UpdateBean updateBean = new UpdateBean();
    /**
     * Made by the ShareBean factory with an empty string instead of a constructor, the same entry
     * point used when shareData is present.
     */
    public ShareBean shareBean = ShareBean.fromJSONData("");
    public AdBean adBean = new AdBean();
    public LlqBean llqBean = new LlqBean();

    /**
     * Reads the config keys; updateData, adData, shareData, llqData and hostsData fill the
     * sub-beans. Null or bad input keeps the defaults.
     */
    public static StartBean fromJSONData(String str)
    {
        StartBean bean = new StartBean();
        // Null or empty input returns all defaults without touching org.json.
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.serTime = jsonObject.optLong("serTime");
            bean.sourceVersion = jsonObject.optInt("sourceVersion");
            bean.sourceName = jsonObject.optString("sourceName");
            bean.qqCode = jsonObject.optString("qqCode");
            bean.banChannels = jsonObject.optString("banChannels");
            bean.adStatus = jsonObject.optBoolean("adStatus");
            bean.playStatus = jsonObject.optString("playStatus");
            bean.jsVersion = jsonObject.optInt("jsVersion");
            bean.jsUrl = jsonObject.optString("jsUrl");
            bean.userToken = jsonObject.optString("userToken");
            bean.desc = jsonObject.optString("desc");
            // Each sub-object is replaced only when its key holds a JSON object; a missing key or
            // a value of another type keeps the default bean.
            JSONObject updateData = jsonObject.optJSONObject("updateData");
            if (updateData != null)
            {
                bean.updateBean = UpdateBean.fromJSONData(updateData.toString());
            }
            JSONObject shareData = jsonObject.optJSONObject("shareData");
            if (shareData != null)
            {
                bean.shareBean = ShareBean.fromJSONData(shareData.toString());
            }
            JSONObject adData = jsonObject.optJSONObject("adData");
            if (adData != null)
            {
                bean.adBean = AdBean.fromJSONData(adData.toString());
            }
            JSONObject llqData = jsonObject.optJSONObject("llqData");
            if (llqData != null)
            {
                bean.llqBean = LlqBean.fromJSONData(llqData.toString());
            }
            JSONArray hostsData = jsonObject.optJSONArray("hostsData");
            if (hostsData != null)
            {
                for (int i = 0; i < hostsData.length(); i++)
                {
                    // An element that getString cannot read throws, which ends parsing; hosts
                    // added before it remain in the list.
                    bean.hostList.add(hostsData.getString(i));
                }
            }
        }
        catch (Exception e)
        {

        }
        return bean;
    }

    /**
     * The ad part (adData). ttSplash and ttBanner come from the first two numbers of the
     * "toutiaoAd" list; an ad shows when its number is at most 100, and a missing number gives
     * 101 (no ad).
     */
    public static class AdBean implements Serializable
    {
        public String adTitle = "";
        public String adDesc = "";
        public String adType = "";
        public String adButton = "";
        public String adPackage = "";
        public String downloadApk = "";
        public int adVersion;
        /**
         * 101 is one past the largest number that lets the ad show.
         */
        public int ttSplash = 101;
        public int ttBanner = 101;

        public static AdBean fromJSONData(String str)
        {
            AdBean bean = new AdBean();
            if (TextUtils.isEmpty(str))
            {
                return bean;
            }
            try
            {
                // The seven plain fields are read before toutiaoAd, so a bad toutiaoAd value never
                // undoes them.
                JSONObject jsonObject = new JSONObject(str);
                bean.adTitle = jsonObject.optString("adTitle");
                bean.adDesc = jsonObject.optString("adDesc");
                bean.adType = jsonObject.optString("adType");
                bean.adButton = jsonObject.optString("adButton");
                bean.adPackage = jsonObject.optString("adPackage");
                bean.downloadApk = jsonObject.optString("downloadApk");
                bean.adVersion = jsonObject.optInt("adVersion");
                // A missing toutiaoAd gives an empty string, and "".split(",") yields one empty
                // element, so both values stay 101. For "80, 120" the trimmed parts give ttSplash
                // 80 and ttBanner 120, so only the splash shows.
                String[] toutiaoAd = jsonObject.optString("toutiaoAd").split(",");
                if (toutiaoAd.length > 0 && !TextUtils.isEmpty(toutiaoAd[0].trim()))
                {
                    // A part that is not an integer, e.g. "x", throws NumberFormatException; the
                    // catch keeps 101 here and also skips ttBanner, since it is parsed afterwards.
                    bean.ttSplash = Integer.parseInt(toutiaoAd[0].trim());
                }
                if (toutiaoAd.length > 1 && !TextUtils.isEmpty(toutiaoAd[1].trim()))
                {
                    bean.ttBanner = Integer.parseInt(toutiaoAd[1].trim());
                }
            }
            catch (Exception e)
            {

            }
            return bean;
        }
    }

    /**
     * The browser part (llqData): home page, whether the browser is the main screen, and
     * showInput ("no" hides the address bar).
     */
    public static class LlqBean implements Serializable
    {
        public String homePage = "";
        public boolean asMain;
        public String showInput = "";

        public static LlqBean fromJSONData(String str)
        {
            LlqBean bean = new LlqBean();
            if (TextUtils.isEmpty(str))
            {
                return bean;
            }
            try
            {
                // Defaults stay when llqData is absent; otherwise optString turns a missing
                // homePage or showInput into an empty string, and optBoolean turns a missing
                // asMain into false.
                JSONObject jsonObject = new JSONObject(str);
                bean.homePage = jsonObject.optString("homePage");
                bean.asMain = jsonObject.optBoolean("asMain");
                bean.showInput = jsonObject.optString("showInput");
            }
            catch (Exception e)
            {

            }
            return bean;
        }
    }
}
