package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ZjAdBean implements Serializable {

    public String title;
    public String img;
    public String link;

    public static ZjAdBean fromJSONData(String str){
        ZjAdBean cinfo = new ZjAdBean();
        if(TextUtils.isEmpty(str)){
            return cinfo;
        }
        try {
            // Unparseable input leaves all three fields null.
            JSONObject object = new JSONObject(str);
            // Absent keys yield empty strings, not null.
            cinfo.title = object.optString("title");
            cinfo.img = object.optString("img");
            cinfo.link = object.optString("link");

        } catch (Exception e) {

        }

        return cinfo;
    }

}
