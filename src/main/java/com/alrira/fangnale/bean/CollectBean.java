package com.alrira.fangnale.bean;

import java.io.Serializable;

/**
 * A favourite. The one-argument form holds a favourite channel's ename in url; the two-argument
 * form a saved custom URL with its name.
 */
public class CollectBean implements Serializable
{
    public String url;
    public String name;

    public CollectBean(String url)
    {
        this.url = url;
    }

    public CollectBean(String url, String name)
    {
        this.url = url;
        this.name = name;
    }
}
