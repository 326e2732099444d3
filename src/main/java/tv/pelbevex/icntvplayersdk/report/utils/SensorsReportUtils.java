/*
 * Formats millisecond durations as HH:MM:SS strings and builds play identifiers from the clock
 * plus a random number.
 */
package tv.pelbevex.icntvplayersdk.report.utils;

import java.util.Locale;

/**
 *<p>
 * 描 述：神策上报工具类·
 *</p>
 */

public class SensorsReportUtils {

    /**
     * 时间格式化
     * @param ms 毫秒
     * @return 格式化结果
     */
    public static String timeFormat(int ms) {
        // The sub-second remainder is dropped first: 3725999 ms becomes 3725 s, giving hour 1,
        // minute 2 and second 5, which formats as "01:02:05".
        ms = ms / 1000;
        int second = ms % 60;
        int hour = ms / 3600;
        int minute = ms / 60 % 60;

        return String.format(Locale.getDefault(), "%02d", hour)
                + ":" + String.format(Locale.getDefault(), "%02d", minute)
                + ":" + String.format(Locale.getDefault(), "%02d", second);
    }

    public static String generatePlayId() {
        long currentTimeMillis = System.currentTimeMillis();

        // 四位随机数：1000 ~ 9999
        int random = (int) ((Math.random() * 9.0 + 1.0) * 1000.0);

        return currentTimeMillis + "_" + random;
    }

}
