/*
 * Parses a JSON object into author, user name, icon and VIP flag fields, returning a default bean
 * on empty or malformed input.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserBean implements Serializable {

    public String author;
    public String userName;
    public String icon;
    public boolean isVip = false;

    public static UserBean fromJSONData(String str){
        UserBean bean = new UserBean();
        if(TextUtils.isEmpty(str)){
            return bean;
        }
        try {
            JSONObject object = new JSONObject(str);

            // optString yields an empty string for an absent key, so these fields stay null only
            // when parsing fails outright.
            bean.author = object.optString("author");
            bean.userName = object.optString("userName");
            bean.icon = object.optString("icon");
            bean.isVip = object.optBoolean("isVip");
        } catch (Exception e) {

        }

        return bean;
    }


}
