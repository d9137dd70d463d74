/*
 * Keeps one shared lock state as two in-memory flags plus a stored boolean with its save time.
 * markLocked and restoreFlags raise the flags, and clearLocked drops them. isLockEvent reports a
 * lock only while both flags are set. Every stored write goes through saveLockState, and
 * isLockedInPrefs treats a stored entry older than thirty minutes as unlocked.
 */
package cn.com.obridor.lockstate;

import android.content.Context;
import android.content.SharedPreferences;

public class LockStateStore {
    private String lockKeyName = "is_locable_key";
    private String saveTimeKeyName = "localble_key_expire_time_key";
    private static final String prefsName = "a";
    private boolean activated = false;
    private boolean confirmed = false;

    public static LockStateStore getInstance() {
        return LockStateStore.InstanceHolder.instance;
    }

    /**
     * 根据偏好设置恢复状态
     */
    public void restoreFlags(Context context) {
        if (!isLockedInPrefs(context)) return;
        activated = true;
        confirmed = true;
    }

    /**
     * All five conditions must hold: outside the setting interval, error code 4, both flags set
     * and the screen off; if any one fails, the result is false.
     */
    public boolean isLockEvent(Context context, int errorCode, boolean screenOn, boolean inSettingInterval) {
        return !inSettingInterval && errorCode == 4 && activated && confirmed && !screenOn;
    }

    /**
     * 读取sp中存储的锁定状态，超过半小时则视为失效并清除
     * @return 锁定状态
     */
    public boolean isLockedInPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean locked = prefs.getBoolean(lockKeyName, false);
        long saveTime = prefs.getLong(saveTimeKeyName, -1);
        // Thirty minutes is 1,800,000 ms, so a lock saved 31 minutes ago (1,860,000 ms) is cleared
        // here. An unlocked entry stores -1, which always exceeds the limit, so it is rewritten as
        // unlocked and false is returned.
        if (System.currentTimeMillis() - saveTime > 60 * 1000 * 30) {
            saveLockState(context, false);
            return false;
        }
        return locked;
    }

    /**
     * 设置当前还是锁定状态
     */
    public void markLocked(Context context, boolean isLocked, boolean inSettingInterval) {
        if (inSettingInterval) return;
        activated = true;
        if (isLocked) {
            confirmed = true;
            saveLockState(context, true);
        }
    }


    /**
     * 设置当前未被锁定
     */
    public void clearLocked(Context context) {
        confirmed = false;
        activated = false;
        saveLockState(context, false);
    }

    public void saveLockState(Context context, boolean locked) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(lockKeyName, locked);
        editor.putLong(saveTimeKeyName, locked ? System.currentTimeMillis() : -1L);
        editor.commit();
    }

    static class InstanceHolder {
        public static LockStateStore instance = new LockStateStore();
    }
}
