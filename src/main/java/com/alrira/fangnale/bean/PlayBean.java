/*
 * Holds a name and URL to play plus an isPlaying flag, which stays false unless the three-argument
 * constructor sets it.
 */
package com.alrira.fangnale.bean;

public class PlayBean {
	public String name;
	public String url;
	public boolean isPlaying = false;
	
	public PlayBean(String name, String url) {
		super();
		this.name = name;
		this.url = url;
	}

	public PlayBean(String name, String url, boolean isPlaying) {
		super();
		this.name = name;
		this.url = url;
		this.isPlaying = isPlaying;
	}
}
