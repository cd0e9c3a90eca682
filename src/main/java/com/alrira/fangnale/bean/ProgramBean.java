/*
 * Holds a program's name, its start st and end et as longs, and an optional path. YuGaoListAdapter
 * compares st and et with the current time to label its rows.
 */
package com.alrira.fangnale.bean;

public class ProgramBean {
	public String name;
	public long st;
	public long et;
	public String path;
	public ProgramBean() {
		super();
	}
	public ProgramBean(String name, long st, long et) {
		super();
		this.name = name;
		this.st = st;
		this.et = et;
	}
	/**
	 * The string form leaves out path.
	 */
	@Override
	public String toString() {
		return "ProgramBean [name=" + name + ", st=" + st + ", et=" + et
				+ "]";
	}

	public ProgramBean(String name, long st, long et, String path) {
        super();
        this.name = name;
        this.st = st;
        this.et = et;
        this.path = path;
    }
}
