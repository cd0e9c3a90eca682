/*
 * Holder for one track's name, type, index and whether it is playing, all set by the constructor.
 */
package com.alrira.fangnale.bean;

public class TrackBean {

    public String type;
    public int index;
    public String name;
    public boolean isPlaying = false;

    public TrackBean(String name, String type, int index, boolean isPlaying) {
        this.name = name;
        this.type = type;
        this.index = index;
        this.isPlaying = isPlaying;
    }
}
