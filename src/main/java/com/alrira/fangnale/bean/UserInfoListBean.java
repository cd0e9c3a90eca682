/*
 * Parses a response with code, msg and a nested userInfo object, handing that object's JSON text
 * to UserInfoBean.fromJSONData.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfoListBean implements Serializable {

    public int code;
    public String msg;
    public UserInfoBean userInfo;

    public static UserInfoListBean fromJSONData(String str){
        UserInfoListBean bean = new UserInfoListBean();
        if(TextUtils.isEmpty(str)){
            return bean;
        }
        try {
            JSONObject object = new JSONObject(str);
            bean.code = object.optInt("code");
            bean.msg = object.optString("msg");

            // getJSONObject throws when userInfo is absent or not an object, leaving userInfo null
            // while code and msg are already set.
            JSONObject user = object.getJSONObject("userInfo");

            bean.userInfo = UserInfoBean.fromJSONData(user.toString());

        } catch (Exception e) {

        }

        return bean;
    }

}
