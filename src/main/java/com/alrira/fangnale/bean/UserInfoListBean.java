package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfoListBean implements Serializable {

    public int code;
    public String msg;
    public UserInfoBean userInfo;

    public static UserInfoListBean fromJSONData(String str){
        UserInfoListBean cinfo = new UserInfoListBean();
        if(TextUtils.isEmpty(str)){
            return cinfo;
        }
        try {
            JSONObject object = new JSONObject(str);
            // code and msg are read first, so they survive a missing userInfo.
            cinfo.code = object.optInt("code");
            cinfo.msg = object.optString("msg");

            // Throws when userInfo is absent or not an object, leaving userInfo null.
            JSONObject user = object.getJSONObject("userInfo");

            // The nested object is serialized back to text for UserInfoBean.fromJSONData.
            cinfo.userInfo = UserInfoBean.fromJSONData(user.toString());

        } catch (Exception e) {

        }

        return cinfo;
    }

}
