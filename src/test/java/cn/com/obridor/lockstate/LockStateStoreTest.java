/*
 * Checks LockStateStore through the "a" preferences file it keeps its keys in. A saved lock holds
 * for less than thirty minutes and is then cleared. isLockEvent is true only for code 4 with the
 * screen off, outside the setting interval, after markLocked. markLocked inside the interval
 * changes nothing. The last test checks how StateHelper reads the interval.
 */
package cn.com.obridor.lockstate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obridor.BaseApplication;
import cn.com.obridor.utils.StateHelper;

@RunWith(RobolectricTestRunner.class)
public class LockStateStoreTest {
    /**
     * One minute in milliseconds, used to place saved times on either side of the thirty-minute
     * limit.
     */
    private static final long MINUTE = 60 * 1000;
    private final LockStateStore store = LockStateStore.getInstance();
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = BaseApplication.getContext();
        prefs = context.getSharedPreferences("a", Context.MODE_PRIVATE);
        // The store is a singleton, so every test first clears it to start unlocked.
        store.clearLocked(context);
    }

    @Test
    public void savedLockLapsesAfterThirtyMinutesAndIsCleared() {
        // The keys are written directly: a lock saved 29 minutes ago is still in force.
        prefs.edit().putBoolean("is_locable_key", true)
                .putLong("localble_key_expire_time_key", System.currentTimeMillis() - 29 * MINUTE).commit();
        assertTrue(store.isLockedInPrefs(context));
        // Moving the saved time to 31 minutes ago makes the lock lapse.
        prefs.edit().putLong("localble_key_expire_time_key", System.currentTimeMillis() - 31 * MINUTE).commit();
        assertFalse(store.isLockedInPrefs(context));
        // Reading with a default of true shows that the flag was written back as false, not just
        // left out.
        assertFalse(prefs.getBoolean("is_locable_key", true));
    }

    @Test
    public void lockEventNeedsCode4ScreenOffOutsideTheIntervalAndRaisedFlags() {
        // After restoreFlags alone, code 4 is not yet a lock event; markLocked is what raises the
        // flags.
        store.restoreFlags(context);
        assertFalse(store.isLockEvent(context, 4, false, false));
        store.markLocked(context, true, false);
        assertTrue(store.isLockedInPrefs(context));
        assertTrue(store.isLockEvent(context, 4, false, false));
        // Each of these changes one condition: code 12, screen on, or inside the interval, and
        // each one alone turns the event off.
        assertFalse(store.isLockEvent(context, 12, false, false));
        assertFalse(store.isLockEvent(context, 4, true, false));
        assertFalse(store.isLockEvent(context, 4, false, true));

        // clearLocked drops both the lock event and the stored lock.
        store.clearLocked(context);
        assertFalse(store.isLockEvent(context, 4, false, false));
        assertFalse(store.isLockedInPrefs(context));
    }

    @Test
    public void markLockedInsideTheSettingIntervalChangesNothing() {
        // Inside the setting interval, markLocked neither raises flags nor stores a lock.
        store.markLocked(context, true, true);
        assertFalse(store.isLockEvent(context, 4, false, false));
        assertFalse(store.isLockedInPrefs(context));
    }

    @Test
    public void settingIntervalIsReadFromPreferences() {
        // This is the same "rips" file StateHelper opens, written here in private mode.
        SharedPreferences rips = context.getSharedPreferences("rips", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // With neither key set, both read as −1, so no interval applies.
        assertFalse(StateHelper.getInstance().isInSettingInterval(context));
        rips.edit().putLong("settingIntervalStart", now - MINUTE).putLong("settingIntervalEnd", now + MINUTE).commit();
        assertTrue(StateHelper.getInstance().isInSettingInterval(context));
        // An end at now−1 lies before the current time, so the window is closed.
        rips.edit().putLong("settingIntervalEnd", now - 1).commit();
        assertFalse(StateHelper.getInstance().isInSettingInterval(context));
    }
}
