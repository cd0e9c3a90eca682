package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserBean implements Serializable {

    public String author;
    public String userName;
    public String icon;
    public boolean isVip = false;

    /**
     * Empty or unparseable input leaves strings null and isVip false.
     */
    public static UserBean fromJSONData(String str){
        UserBean cinfo = new UserBean();
        if(TextUtils.isEmpty(str)){
            return cinfo;
        }
        try {
            JSONObject object = new JSONObject(str);

            // Absent keys become empty strings; isVip becomes false.
            cinfo.author = object.optString("author");
            cinfo.userName = object.optString("userName");
            cinfo.icon = object.optString("icon");
            cinfo.isVip = object.optBoolean("isVip");
        } catch (Exception e) {

        }

        return cinfo;
    }


}
