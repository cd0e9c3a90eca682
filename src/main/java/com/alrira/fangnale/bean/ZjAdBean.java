/*
 * Parses one JSON object into title, img and link strings; empty or malformed input leaves the
 * fields null, while absent keys give empty strings.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ZjAdBean implements Serializable {

    public String title;
    public String img;
    public String link;

    public static ZjAdBean fromJSONData(String str){
        ZjAdBean bean = new ZjAdBean();
        if(TextUtils.isEmpty(str)){
            return bean;
        }
        try {
            JSONObject object = new JSONObject(str);
            bean.title = object.optString("title");
            bean.img = object.optString("img");
            bean.link = object.optString("link");

        } catch (Exception e) {

        }

        return bean;
    }

}
