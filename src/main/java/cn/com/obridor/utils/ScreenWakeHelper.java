/*
 * Holds one instance, made in a holder class that the JVM initialises once on the first
 * getInstance, and reports the screen state from PowerManager.
 */
package cn.com.obridor.utils;

import android.content.Context;
import android.os.PowerManager;

public class ScreenWakeHelper {

    public static ScreenWakeHelper getInstance() {
        return ScreenWakeHelper.InstanceHolder.instance;
    }

    /**
     * 查询屏幕是否亮着
     */
    public boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive reports whether the device is in its interactive state; the tests drive it
        // through the PowerManager shadow's setIsInteractive.
        return powerManager.isInteractive();
    }

    static class InstanceHolder {
        public static ScreenWakeHelper instance = new ScreenWakeHelper();
    }
}
