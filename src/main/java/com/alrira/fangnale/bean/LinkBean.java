/*
 * Plain holder for an entry's _id, title, link and time, which the single constructor sets
 * together.
 */
package com.alrira.fangnale.bean;

public class LinkBean {
	public String _id;
	public String title;
	public String link;
	public String time;
	public LinkBean(String _id, String title, String link, String time) {
		super();
		this._id = _id;
		this.title = title;
		this.link = link;
		this.time = time;
	}
	
}
