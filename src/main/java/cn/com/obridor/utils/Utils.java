/*
 * Gathers service plumbing shared by the app's services. A close action comes with a receiver that
 * stops whichever Service created it; each service registers it with createCloseServiceFilter.
 * resolveServiceIntent turns an implicit service intent into an explicit one aimed at this
 * package. buildNotification makes the notification for foreground services, creating a
 * low-importance channel first on Android O and later.
 */
package cn.com.obridor.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;

import cn.com.obridor.R;

public class Utils {
    /**
     * 关闭服务的广播
     */
    public static final String CLOSE_SERVICE_ACTION = "cn.com.obridor.action.CLOSE_SERVICE";
    private static final String CHANNEL_ID = "location";

    /**
     * 收到关闭广播时停止注册它的服务
     */
    public static class CloseServiceReceiver extends BroadcastReceiver {
        /**
         * Each receiver is tied to the one service that registered it, so a single broadcast stops
         * every service holding its own receiver.
         */
        private final Service service;

        public CloseServiceReceiver(Service service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again in case the receiver is registered with a wider filter.
            if (CLOSE_SERVICE_ACTION.equals(intent.getAction())) {
                // stopSelf() with no start id stops the service no matter how many start commands
                // it has received.
                service.stopSelf();
            }
        }
    }

    public static IntentFilter createCloseServiceFilter() {
        return new IntentFilter(CLOSE_SERVICE_ACTION);
    }

    /**
     * 把隐式意图转为指向本应用中匹配服务的显式意图
     */
    public static Intent resolveServiceIntent(Context context, Intent intent) {
        // Flags 0 apply no extra matching filters; the first result from this package wins.
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            // Services of other packages are skipped, so the explicit intent never names another
            // app's component.
            if (context.getPackageName().equals(info.serviceInfo.packageName)) {
                // The copy keeps the action and extras and leaves the caller's intent untouched.
                Intent explicit = new Intent(intent);
                explicit.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
                return explicit;
            }
        }
        // With no match, the original implicit intent comes back with no component set.
        return intent;
    }

    /**
     * 前台服务和后台定位使用的通知
     */
    public static Notification buildNotification(Context context) {
        Notification.Builder builder;
        // Notification channels exist only from O; repeating the call with the same id does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The title is the app name and the small icon is the platform's location drawable.
        return builder.setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .build();
    }
}
