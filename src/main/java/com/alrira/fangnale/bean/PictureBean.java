package com.alrira.fangnale.bean;

import java.io.Serializable;

/**
 * One picture of an article, by URL.
 */
public class PictureBean implements Serializable
{
    public String picUrl;

    public PictureBean(String picUrl)
    {
        this.picUrl = picUrl;
    }
}
