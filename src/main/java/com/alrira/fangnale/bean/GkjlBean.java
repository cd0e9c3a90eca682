/*
 * Plain holder for ename, type and name. No constructor sets type, so callers assign it directly.
 */
package com.alrira.fangnale.bean;

public class GkjlBean {
	public String ename;
	public String type;
	public String name;
	public GkjlBean() {
		super();
	}
	public GkjlBean(String ename) {
		super();
		this.ename = ename;
	}
	public GkjlBean(String ename, String name) {
		super();
		this.ename = ename;
		this.name = name;
	}

}
