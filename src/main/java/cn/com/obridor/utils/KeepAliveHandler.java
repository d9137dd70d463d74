/*
 * Implements LockStateListener by passing each callback on to the LockStateStore singleton. The
 * setting-interval check, where one is needed, comes from StateHelper. The class holds no state of
 * its own.
 */
package cn.com.obridor.utils;

import android.content.Context;

import cn.com.obridor.lock.LockStateListener;
import cn.com.obridor.lockstate.LockStateStore;

/**
 * 根据定位结果维护锁定状态
 */
public class KeepAliveHandler implements LockStateListener {

    @Override
    public boolean isLocked(Context context) {
        return LockStateStore.getInstance().isLockedInPrefs(context);
    }

    @Override
    public void restoreState(Context context) {
        LockStateStore.getInstance().restoreFlags(context);
    }

    @Override
    public void updateState(Context context, boolean screenOn, boolean keepAlive) {
        // 保活状态下设置仍处于锁定状态
        LockStateStore.getInstance().markLocked(context, keepAlive,
                StateHelper.getInstance().isInSettingInterval(context));
    }

    /**
     * The screen and interval flags come from the caller. They decide isLockEvent, and the same
     * interval flag is then passed to markLocked.
     */
    @Override
    public void onLocationError(Context context, int errorCode, boolean screenOn, boolean inSettingInterval) {
        // 锁定事件说明仍处于锁定状态，重新保存并刷新时间
        if (LockStateStore.getInstance().isLockEvent(context, errorCode, screenOn, inSettingInterval)) {
            LockStateStore.getInstance().markLocked(context, true, inSettingInterval);
        }
    }
}
