/*
 * Parses a top-level JSON array, not an object, into a list of ChannelInfoBean, each built from
 * the re-serialized element. Null or empty input returns the bean with channelList null.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelListBean implements Serializable
{
	public List<ChannelInfoBean> channelList = null;

	public static ChannelListBean fromJSONData(String str)
	{
		ChannelListBean bean = new ChannelListBean();
		if (TextUtils.isEmpty(str))
		{
			return bean;
		}
		try
		{
			JSONArray jsonArray = new JSONArray(str);
			bean.channelList = new ArrayList<ChannelInfoBean>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject participant = jsonArray.getJSONObject(i);
				ChannelInfoBean b = ChannelInfoBean.fromJSONData(participant.toString());
				bean.channelList.add(b);
			}
		}
		catch (Exception e)
		{
			// On any failure the bean is still returned. channelList is null if the array itself
			// could not be parsed, otherwise it holds the entries built before the failing one.
			Log.i("Search", "结果为空2222");
		}
		return bean;
	}

}
