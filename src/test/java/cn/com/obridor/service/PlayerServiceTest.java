/*
 * Starts PlayerService with a playType extra and inspects its player field and the vibrator. Type
 * 1 loops the asset sound and vibrates until the service is destroyed. Type 200 stops the service
 * without preparing the player or vibrating, and destroy still brings the player to its end state.
 */
package cn.com.obridor.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.com.obridor.BaseApplication;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private ServiceController<PlayerService> start(int playType) {
        Intent intent = new Intent(BaseApplication.getContext(), PlayerService.class).putExtra("playType", playType);
        return Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
    }

    private Vibrator vibrator() {
        return (Vibrator) BaseApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void alarmLoopsItsSoundAndVibratesUntilDestroyed() throws Exception {
        // The phone's decoder: media info for the asset that type 1 plays, known by its place in the apk.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd = BaseApplication.getContext().getAssets().openFd("runline_warn.mp3");
        // Media info is registered for that asset's descriptor, offset and length, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                new ShadowMediaPlayer.MediaInfo());
        ServiceController<PlayerService> controller = start(1);
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "player");
        // STARTED and looping show the sound was prepared, started and set to repeat.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        assertTrue(shadowOf(vibrator()).isVibrating());
        // The vibrator loops the 2000, 2000 pattern from index 0.
        assertArrayEquals(new long[]{2000, 2000}, shadowOf(vibrator()).getPattern());
        assertEquals(0, shadowOf(vibrator()).getRepeat());

        controller.destroy();
        // Destroying the service cancels the vibration.
        assertTrue(shadowOf(vibrator()).isCancelled());
    }

    @Test
    public void type200StopsWithNoSoundOrVibration() {
        ServiceController<PlayerService> controller = start(200);
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "player");
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // IDLE shows the player was never given a source or prepared.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        assertFalse(shadowOf(vibrator()).isVibrating());

        // As the phone's player does, stop on a player that never started fails.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controller.destroy();
        // Reaching END without an assertion shows that destroy only released the player and never
        // called stop on it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
