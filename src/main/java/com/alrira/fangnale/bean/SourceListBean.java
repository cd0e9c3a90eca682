/*
 * Parses a JSON object holding four string arrays into four public lists, taking each element's
 * toString so numbers or nested values become their text form. The arrays are read in a fixed
 * order, and parsing stops at the first missing or malformed one, so later lists stay null while
 * earlier ones are already filled.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SourceListBean implements Serializable {

    public List<String> liveSourceList = null;
    public List<String> liveSourceNameList = null;
    public List<String> backSourceList = null;
    public List<String> backSourceNameList = null;

    public static SourceListBean fromJSONData(String str) {
        SourceListBean bean = new SourceListBean();
        // Null or empty input skips parsing entirely, leaving all four lists null, so callers must
        // null-check every list.
        if (TextUtils.isEmpty(str)) {
            return bean;
        }

        try {
            JSONObject object = new JSONObject(str);
            // getJSONArray throws when the key is absent or not an array, which jumps straight to
            // the catch below.
            JSONArray liveSource = object.getJSONArray("liveSource");
            bean.liveSourceList = new ArrayList<String>(liveSource.length());
            for (int i = 0; i < liveSource.length(); i++) {
                bean.liveSourceList.add(liveSource.get(i).toString());
            }
            JSONArray liveSourceName = object.getJSONArray("liveSourceName");
            bean.liveSourceNameList = new ArrayList<String>(liveSourceName.length());
            for (int i = 0; i < liveSourceName.length(); i++) {
                bean.liveSourceNameList.add(liveSourceName.get(i).toString());
            }
            JSONArray backSource = object.getJSONArray("backSource");
            bean.backSourceList = new ArrayList<String>(backSource.length());
            for (int i = 0; i < backSource.length(); i++) {
                bean.backSourceList.add(backSource.get(i).toString());
            }
            JSONArray backSourceName = object.getJSONArray("backSourceName");
            bean.backSourceNameList = new ArrayList<String>(backSourceName.length());
            for (int i = 0; i < backSourceName.length(); i++) {
                bean.backSourceNameList.add(backSourceName.get(i).toString());
            }
        } catch (Exception e) {
            // Failures are only logged; the partly filled bean is still returned.
            Log.i("IjkGov","getSource5=====>"+e);
        }

        return bean;
    }
}
