package com.zalreria.fpaas.analyse.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared date format of the SDK; users synchronise on it.
 */
public class TimeUtils {

    public static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    public static String timeLongToDefaultDateStr(long time) {
        synchronized (mDateFormat) {
            return mDateFormat.format(new Date(time));
        }
    }
}
