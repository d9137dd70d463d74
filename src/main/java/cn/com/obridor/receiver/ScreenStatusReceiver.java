/*
 * On each screen-off broadcast, reads playType from the multi-process preferences and either
 * starts a repeating vibration or cancels one; other actions are ignored.
 */
package cn.com.obridor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import cn.com.obridor.BaseApplication;
import cn.com.obridor.utils.PreferenceHelper;

/**
 * 监听息屏事件，设置了报警类型时开始震动
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            int playType = PreferenceHelper.getInstance(BaseApplication.getContext(), "rips",
                    Context.MODE_MULTI_PROCESS).getInt("playType", 200);
            if (playType != 200) {
                // Repeat index 0 loops the pattern, 2000 ms off then 2000 ms on, until cancel is
                // called.
                vibrator.vibrate(new long[]{2000, 2000}, 0);
            } else {
                vibrator.cancel();
            }
        }
    }
}
