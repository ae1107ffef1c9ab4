package com.hf.step.step.bean;

import com.hf.step.step.utils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Steps in the store: a count per day (keyed by date), a total that only grows, and the sensor's last reading. */
public class StepDataImp {
    private static final String TOTAL = "total";
    private static final String SENSOR = "sensor";

    public static int getTodayStep() {
        return DbUtils.getCount(today(), 0);
    }

    public static int getTotalStep() {
        return DbUtils.getCount(TOTAL, 0);
    }

    public static void addStep(int steps) {
        DbUtils.setCount(today(), getTodayStep() + steps);
        DbUtils.setCount(TOTAL, getTotalStep() + steps);
    }

    public static void clearTodayStep() {
        DbUtils.setCount(today(), 0);
    }

    /** The step counter's last reading, -1 before the first one. */
    public static int getSensorStep() {
        return DbUtils.getCount(SENSOR, -1);
    }

    public static void setSensorStep(int count) {
        DbUtils.setCount(SENSOR, count);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
