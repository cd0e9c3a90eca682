/*
 * Holds one community article with its counts, pictures and author, built either by the full
 * constructor or from server JSON by fromJSONData. Parsing reads the flat keys first, then the
 * picture array, then the author object, in that order. A failure at any step ends parsing, keeps
 * the fields already set and leaves the later ones at their defaults.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One community article. isLikeArticle: 0 disliked, 1 liked, 2 neither. picList is never null.
 */
public class ArticleBean implements Serializable
{
    public int id;
    public String article;
    public String code;
    public String ch;
    public String playUrl;
    public String web;
    public String tag;
    public List<PictureBean> picList = new ArrayList<PictureBean>();
    public String createDate;
    public int upNum;
    public int downNum;
    public int commentNum;
    /**
     * This default also covers beans from the no-argument constructor and JSON without the key.
     */
    public int isLikeArticle = 2;
    public UserBean userBean;

    public ArticleBean(int id, String article, String code, String ch, String playUrl, String web, List<PictureBean> picList, String createDate, int upNum, int downNum, int commentNum, int isLikeArticle, UserBean userBean)
    {
        this.id = id;
        this.article = article;
        this.code = code;
        this.ch = ch;
        this.playUrl = playUrl;
        this.web = web;
        // Stored as passed, so the bean shares the caller's list.
        this.picList = picList;
        this.createDate = createDate;
        this.upNum = upNum;
        this.downNum = downNum;
        this.commentNum = commentNum;
        this.isLikeArticle = isLikeArticle;
        this.userBean = userBean;
    }

    /**
     * Leaves picList as an empty list and isLikeArticle at 2, the state fromJSONData starts from.
     */
    public ArticleBean()
    {
    }

    /**
     * Reads the article keys, "picList" as an array of {picUrl} and the author under "user".
     * Missing keys take opt defaults; picList stays an empty list.
     */
    public static ArticleBean fromJSONData(String str)
    {
        ArticleBean bean = new ArticleBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.id = jsonObject.optInt("id");
            bean.article = jsonObject.optString("article");
            bean.code = jsonObject.optString("code");
            bean.ch = jsonObject.optString("ch");
            bean.playUrl = jsonObject.optString("playUrl");
            bean.web = jsonObject.optString("web");
            bean.tag = jsonObject.optString("tag");
            bean.createDate = jsonObject.optString("createDate");
            bean.upNum = jsonObject.optInt("upNum");
            bean.downNum = jsonObject.optInt("downNum");
            bean.commentNum = jsonObject.optInt("commentNum");
            // The explicit fallback keeps a missing key at "neither" instead of optInt's usual 0,
            // which would read as disliked.
            bean.isLikeArticle = jsonObject.optInt("isLikeArticle", 2);
            JSONArray picArray = jsonObject.optJSONArray("picList");
            if (picArray != null)
            {
                for (int i = 0; i < picArray.length(); i++)
                {
                    // getJSONObject throws if an entry is not an object, for example a bare
                    // string; pictures added before it stay, and the author is not read.
                    bean.picList.add(new PictureBean(picArray.getJSONObject(i).optString("picUrl")));
                }
            }
            // Unlike the opt calls above, getJSONObject throws when "user" is missing or is not an
            // object, which leaves userBean null while every other field stays set.
            bean.userBean = UserBean.fromJSONData(jsonObject.getJSONObject("user").toString());
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
