package com.alrira.fangnale.utils;

import com.alrira.fangnale.bean.DayBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The days of the programme guide: five days back, today and tomorrow. yearDay has the form of
 * Utils.TimetoDate, since both build the EPG cache keys.
 */
public class WeekDayUtil {
    private static final int DAYS_BEFORE = 5;
    private static final int DAYS_AFTER = 1;
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static List<DayBean> getDayList() {
        List<DayBean> days = new ArrayList<>();
        long now = Long.parseLong(Utils.getNwTime());
        for (int i = -DAYS_BEFORE; i <= DAYS_AFTER; i++) {
            long seconds = now + i * 24 * 3600L;
            String label;
            if (i == 0) {
                label = "今天";
            } else if (i == -1) {
                label = "昨天";
            } else if (i == 1) {
                label = "明天";
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(seconds * 1000);
                label = WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            }
            days.add(new DayBean(Utils.TimetoDate("" + seconds), label));
        }
        return days;
    }

    /**
     * Today's position in getDayList.
     */
    public static int getDayIndex() {
        return DAYS_BEFORE;
    }
}
