/*
 * Serializable holder pairing a type name with an icon string, set by the constructor.
 */
package com.alrira.fangnale.bean;

import java.io.Serializable;

public class TypeBean implements Serializable {
    public String name;
    public String icon;

    public TypeBean(String name, String icon){
        this.name = name;
        this.icon = icon;
    }

}
