/*
 * Pairs a day label with its yearDay value. The constructor takes yearDay first and day second.
 */
package com.alrira.fangnale.bean;

public class DayBean {
	public String day;
	public String yearDay;

	public DayBean(String yearDay, String day) {
		super();
		this.yearDay = yearDay;
		this.day = day;
	}
	@Override
	public String toString() {
		return "DayBean [yearDay=" + yearDay + ", day=" + day + "]";
	}
}
