package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateBean implements Serializable {

    public int apkVersion;
    public String apkUrl;
    public String updateTitle;
    public String updateDesc;
    public boolean forceUpdate;

    /**
     * Fields keep Java defaults (null strings, 0, false) on empty or unparseable input.
     */
    public static UpdateBean fromJSONData(String str){
        UpdateBean cinfo = new UpdateBean();
        if(TextUtils.isEmpty(str)){
            return cinfo;
        }
        try {
            JSONObject object = new JSONObject(str);

            // Missing keys give 0, empty strings and false rather than failing.
            cinfo.apkVersion = object.optInt("apkVersion");
            cinfo.apkUrl = object.optString("apkUrl");
            cinfo.updateTitle = object.optString("updateTitle");
            cinfo.updateDesc = object.optString("updateDesc");
            cinfo.forceUpdate = object.optBoolean("forceUpdate");
        } catch (Exception e) {

        }

        return cinfo;
    }

}
