/*
 * Reads, and never writes, the keep-alive flag and a start/end time window from the "rips"
 * preferences file. The file is opened in multi-process mode on every call.
 */
package cn.com.obridor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StateHelper {
    private static final String prefsName = "rips";
    private static final String keepAliveKeyName = "keepAlive";
    private static final String intervalStartKeyName = "settingIntervalStart";
    private static final String intervalEndKeyName = "settingIntervalEnd";

    public static StateHelper getInstance() {
        return StateHelper.InstanceHolder.instance;
    }

    /**
     * 是否处于保活状态
     */
    public boolean isKeepAlive(Context context) {
        return prefs(context).getBoolean(keepAliveKeyName, false);
    }

    /**
     * 当前时间是否处于设置的时间段内（开始、结束时间，单位毫秒）
     */
    public boolean isInSettingInterval(Context context) {
        SharedPreferences prefs = prefs(context);
        // The default of -1 marks a key as missing; a negative start means no interval is set.
        long start = prefs.getLong(intervalStartKeyName, -1);
        long end = prefs.getLong(intervalEndKeyName, -1);
        long now = System.currentTimeMillis();
        // Both bounds are inclusive. For example, start = now−60000 and end = now+60000 gives
        // true, end = now−1 gives false, and a start with no end fails because now ≤ −1 is false.
        return start >= 0 && start <= now && now <= end;
    }

    private SharedPreferences prefs(Context context) {
        // MODE_MULTI_PROCESS asks the framework to reload the file when another process has
        // changed it.
        return PreferenceHelper.getInstance(context, prefsName, Context.MODE_MULTI_PROCESS);
    }

    static class InstanceHolder {
        public static StateHelper instance = new StateHelper();
    }
}
