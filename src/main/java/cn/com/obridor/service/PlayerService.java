/*
 * Plays a looping alarm sound with an endless vibration while running as a foreground service.
 * Each start command reads playType from the intent, posts notification 1202 and calls
 * playWarning. playWarning resets the single player, picks an asset file by type, and restarts
 * vibration and playback; type 200 stops the service instead. onDestroy stops and releases the
 * player, cancels vibration and leaves the foreground.
 */
package cn.com.obridor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.Vibrator;

import cn.com.obridor.BaseApplication;
import cn.com.obridor.utils.Utils;

/**
 * 报警服务，循环播放警告音并震动，销毁时停止播放和震动
 */
public class PlayerService extends Service {
    private MediaPlayer player;
    private Vibrator vibrator;
    private int playType;

    /**
     * 播放警告
     */
    private void playWarning() {
        // 200 is the default when the extra is missing; the service stops before touching the
        // volume, player or vibrator.
        if(playType == 200){
            stopSelf();
            return;
        }
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Runs on every warning, before the sound source is chosen, and shows the volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 13,
                AudioManager.FLAG_SHOW_UI);
        try {
            // reset returns a player left playing by an earlier start command to idle.
            player.reset();
            // Types 1, 2 and 4 each map to one asset; any other value sets no data source.
            if (playType == 1) {
                AssetFileDescriptor assetFileDescriptor = getAssets().openFd("runline_warn.mp3");
                player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            } else if (playType == 2) {
                AssetFileDescriptor assetFileDescriptor = getAssets().openFd("floor_warn.mp3");
                player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            } else if (playType == 4) {
                AssetFileDescriptor assetFileDescriptor = getAssets().openFd("beinto.mp3");
                player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            }
        } catch (Exception e) {
        }

        try {
            if (vibrator != null){
                // A vibration left by an earlier start command is cancelled before a new one
                // begins, so patterns do not overlap.
                vibrator.cancel();
                vibrator = null;
            }
            vibrator = (Vibrator) BaseApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            // Repeat index 0 keeps cycling 2000 ms off and 2000 ms on until cancel in onDestroy or
            // the next warning.
            vibrator.vibrate(new long[]{2000,2000}, 0);
            //  循环播放
            player.setLooping(true);
            // prepare is synchronous and must follow setDataSource; with no source it throws,
            // which is caught below and leaves the player silent.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        try {
            System.out.println("create player");
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            player = new MediaPlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // 停止并释放; stop is only valid once the player has started, not while it is idle.
        if (player!=null){
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            // A null intent calls stopSelf, and playType keeps its previous value for the rest of
            // this call.
            playType = intent.getIntExtra("playType", 200);
        } else {
            stopSelf();
        }
        // The foreground is entered on every start command, after playType is read.
        startForeground(1202,Utils.buildNotification(getBaseContext()));
        playWarning();
        return super.onStartCommand(intent, flags, startId);
    }
}
