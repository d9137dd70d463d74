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
     * @param isBackground 是否处于后台
     * @param lockState 当前状态标记
     */
    void updateState(Context context, boolean isBackground, boolean lockState);

    /**
     * 定位结果出错处理
     * @param context 上下文
     * @param errorCode  高德返回的错误码
     * @param isBackground 是否处于后台
     * @param lockState 当前状态标记
     */
    void onLocationError(Context context, int errorCode, boolean isBackground, boolean lockState);
}
