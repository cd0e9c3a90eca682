/*
 * Parses one VIP goods item with opt getters; isSelected is also read from the JSON and is false
 * when absent.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One VIP goods item. price is in cents; desc2Color is a colour string for Color.parseColor.
 */
public class GoodsBean implements Serializable
{
    public String goodsId;
    public String title;
    /**
     * For example 3000 is 30.00; optInt also turns a numeric string such as "3000" into 3000.
     */
    public int price;
    public String desc1;
    public String desc2;
    public String desc2Color;
    public String rightDesc;
    public boolean isSelected;

    /**
     * Null, empty or non-JSON input gives an unselected bean with null strings and price 0.
     */
    public static GoodsBean fromJSONData(String str)
    {
        GoodsBean bean = new GoodsBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.goodsId = jsonObject.optString("goodsId");
            bean.title = jsonObject.optString("title");
            bean.price = jsonObject.optInt("price");
            bean.desc1 = jsonObject.optString("desc1");
            bean.desc2 = jsonObject.optString("desc2");
            bean.desc2Color = jsonObject.optString("desc2Color");
            bean.rightDesc = jsonObject.optString("rightDesc");
            bean.isSelected = jsonObject.optBoolean("isSelected");
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
