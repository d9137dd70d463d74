/*
 * Keeps the running Application in a static field set in onCreate, so getInstance and getContext
 * work only after onCreate has run, and registers a screen-off receiver for the life of the
 * process.
 */
package cn.com.obridor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.com.obridor.receiver.ScreenStatusReceiver;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the receiver is registered, so a broadcast handled later can already reach
        // the context through getContext.
        instance = this;
        // 息屏广播只会发给代码中注册的接收者
        registerReceiver(new ScreenStatusReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
