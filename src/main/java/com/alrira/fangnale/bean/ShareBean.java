/*
 * Parses a share link, title and description from a JSON object string.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ShareBean implements Serializable
{
	public String shareLink;
	public String shareTitle;
	public String shareDesc;

	public static ShareBean fromJSONData(String str)
	{
		ShareBean bean = new ShareBean();
		if (TextUtils.isEmpty(str))
		{
			return bean;
		}
		try
		{
			JSONObject jsonObject = new JSONObject(str);
			bean.shareLink = jsonObject.optString("shareLink");
			bean.shareTitle = jsonObject.optString("shareTitle");
			bean.shareDesc = jsonObject.optString("shareDesc");
		}
		catch (Exception e)
		{

		}
		return bean;
	}

	/**
	 * Private, so instances come only from fromJSONData. Missing keys give empty strings, and
	 * unparsable input leaves all three fields null.
	 */
	private ShareBean()
	{}
}
