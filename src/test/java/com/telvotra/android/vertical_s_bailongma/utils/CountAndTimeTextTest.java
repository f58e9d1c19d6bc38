/*
 * Plain JUnit checks of the count and time strings the cards show: counts switch to 万 at 10000 and
 * to 亿 for larger values, and times read as 刚刚, minutes, hours or days ago before falling back to
 * a date.
 */
package com.telvotra.android.vertical_s_bailongma.utils;

import static org.junit.Assert.assertEquals;

import com.waqu.android.framework.utils.CommonUtil;

import org.junit.Test;

import java.util.Calendar;

public class CountAndTimeTextTest {

    @Test
    public void countsAboveTenThousandShowInWanAndYi() {
        assertEquals("9999", CommonUtil.getFilterCount(9999));
        assertEquals("1万", CommonUtil.getFilterCount(10000));
        // 12999 gives 1.2万, not 1.3万, so the decimal is cut rather than rounded.
        assertEquals("1.2万", CommonUtil.getFilterCount(12999));
        assertEquals("1.2亿", CommonUtil.getFilterCount(123456789));
    }

    @Test
    public void timesShowAsAgoThenAsDate() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateHelper.transTimeToString(String.valueOf(now - 30 * 1000)));
        // The extra second keeps each elapsed time clear of the exact unit boundary.
        assertEquals("5分钟前", DateHelper.transTimeToString(String.valueOf(now - 5 * 60 * 1000 - 1000)));
        assertEquals("3小时前", DateHelper.transTimeToString(String.valueOf(now - 3 * 3600 * 1000 - 1000)));
        assertEquals("2天前", DateHelper.transTimeToString(String.valueOf(now - 2 * 86400 * 1000L - 1000)));
        Calendar day = Calendar.getInstance();
        // The calendar uses the default time zone, so the expected date is the local one.
        day.set(2020, Calendar.JANUARY, 2, 12, 0);
        assertEquals("2020-01-02", DateHelper.transTimeToString(String.valueOf(day.getTimeInMillis())));
    }
}
