/*
 * Sends ACTION_SCREEN_OFF through the application context, which reaches the receiver
 * BaseApplication registers, after storing a playType in "rips". It then checks whether the
 * vibrator runs or is cancelled.
 */
package cn.com.obridor.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obridor.BaseApplication;

@RunWith(RobolectricTestRunner.class)
public class ScreenStatusReceiverTest {

    private Vibrator screenOffWith(int playType) {
        Context context = BaseApplication.getContext();
        context.getSharedPreferences("rips", Context.MODE_PRIVATE).edit().putInt("playType", playType).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered on the main looper, so it is idled before the vibrator is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void screenOffVibratesOnlyWhileAnAlarmTypeIsStored() {
        Vibrator vibrator = screenOffWith(2);
        assertTrue(shadowOf(vibrator).isVibrating());
        // With a pattern of 2000, 2000 and a repeat index of 0, the vibrator loops the whole
        // pattern until it is cancelled.
        assertArrayEquals(new long[]{2000, 2000}, shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(vibrator).getRepeat());

        // A second broadcast with type 200 leaves the vibrator cancelled.
        assertTrue(shadowOf(screenOffWith(200)).isCancelled());
    }
}
