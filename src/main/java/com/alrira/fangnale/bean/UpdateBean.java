/*
 * Parses a JSON object into update settings: a version number, download URL, title, description
 * and a force flag.
 */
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

    public static UpdateBean fromJSONData(String str){
        UpdateBean bean = new UpdateBean();
        if(TextUtils.isEmpty(str)){
            return bean;
        }
        try {
            // Only malformed JSON throws here; the catch then returns the bean with Java defaults
            // of 0, null and false.
            JSONObject object = new JSONObject(str);

            // The opt getters do not throw for absent keys: a missing apkVersion gives 0, missing
            // strings give "", and a missing forceUpdate gives false.
            bean.apkVersion = object.optInt("apkVersion");
            bean.apkUrl = object.optString("apkUrl");
            bean.updateTitle = object.optString("updateTitle");
            bean.updateDesc = object.optString("updateDesc");
            bean.forceUpdate = object.optBoolean("forceUpdate");
        } catch (Exception e) {

        }

        return bean;
    }

}
