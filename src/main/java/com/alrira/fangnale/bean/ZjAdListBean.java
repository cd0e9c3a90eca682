/*
 * Parses a response with code, msg and a data array, building one ZjAdBean per array entry from
 * that entry's JSON text.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZjAdListBean implements Serializable {

    public int code;
    public String msg;
    public List<ZjAdBean> zjAdBeanList = null;

    public static ZjAdListBean fromJSONData(String str){
        ZjAdListBean bean = new ZjAdListBean();
        if(TextUtils.isEmpty(str)){
            return bean;
        }
        try {
            JSONObject object = new JSONObject(str);
            bean.code = object.optInt("code");
            bean.msg = object.optString("msg");
            // An absent data key throws into the catch, so zjAdBeanList stays null rather than
            // empty, and callers must tell the two apart.
            JSONArray dataInfo = object.getJSONArray("data");
            bean.zjAdBeanList = new ArrayList<ZjAdBean>(dataInfo.length());
            for (int i = 0; i < dataInfo.length(); i++) {
                // A non-object entry throws and stops the loop, keeping the beans already added.
                bean.zjAdBeanList.add(ZjAdBean.fromJSONData(dataInfo.getJSONObject(i).toString()));
            }

        } catch (Exception e) {

        }

        return bean;
    }

}
