/*
 * Returns Context.getSharedPreferences for a given file name and mode; StateHelper opens its
 * preferences through it.
 */
package cn.com.obridor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    /**
     * 获取指定名称的偏好设置
     */
    public static SharedPreferences getInstance(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
