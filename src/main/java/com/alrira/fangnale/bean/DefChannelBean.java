package com.alrira.fangnale.bean;

import java.io.Serializable;

/**
 * A channel of a custom or test list: its name, group (prov) and its source URLs joined by "#@".
 */
public class DefChannelBean implements Serializable
{
    public String name;
    public String prov;
    public String urls;

    public DefChannelBean(String name, String prov, String urls)
    {
        this.name = name;
        this.prov = prov;
        this.urls = urls;
    }
}
