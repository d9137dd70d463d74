package cn.com.obridor.lock;

import android.content.Context;

/**
 * 监听位置更新和错误码更新事件，根据情况决定如何更新锁定状态
 */
public interface LockStateListener {

    /**
     * 查询当前是否处于锁定状态
     * @return true 已处于锁定状态
     */
    boolean isLocked(Context context);

    /**
     * 恢复已保存的锁定状态
     * @param context 上下文
     */
    void restoreState(Context context);

    /**
     * 定位成功时更新状态
     * @param context 上下文
     * @param screenOn 屏幕是否亮着
     * @param keepAlive 是否处于保活状态
     */
    void updateState(Context context, boolean screenOn, boolean keepAlive);

    /**
     * 定位结果出错处理
     * @param context 上下文
     * @param errorCode  高德返回的错误码
     * @param screenOn 屏幕是否亮着
     * @param inSettingInterval 是否处于设置的时间段内
     */
    void onLocationError(Context context, int errorCode, boolean screenOn, boolean inSettingInterval);
}
