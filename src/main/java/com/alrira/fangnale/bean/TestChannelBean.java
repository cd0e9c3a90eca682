/*
 * Serializable holder pairing a channel name with its URL, both set by the constructor.
 */
package com.alrira.fangnale.bean;

import java.io.Serializable;

public class TestChannelBean implements Serializable {
    public String name;
    public String url;

    public TestChannelBean(String name, String url){
        this.name = name;
        this.url = url;
    }

}
