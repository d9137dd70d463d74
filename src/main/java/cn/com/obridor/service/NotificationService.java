/*
 * Base foreground service, extended by LocationService. It exposes a binder with an empty ping and
 * posts a foreground notification under a fixed id. It also binds once to the helper service and
 * asks it over IPC to enter the foreground with that same id. The first start command registers
 * the close-service receiver; onDestroy unregisters it and unbinds the helper. LocationService
 * calls super.onStartCommand and then startForegroundAndBind.
 */
package cn.com.obridor.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.com.obridor.ForegroundRemote;
import cn.com.obridor.LocationRemote;
import cn.com.obridor.utils.Utils;

public class NotificationService extends Service {

    /**
     * Created lazily in onBind and shared by every client.
     */
    public Binder binder;
    private Utils.CloseServiceReceiver closeReceiver;
    private ForegroundRemote remoteService;
    /**
     * Static, so every instance posts and forwards the same id.
     */
    private static int foregroundId = 123321;
    private ServiceConnection connection;

    public class ServiceBinder extends LocationRemote.LocationRemoteStub {
        /**
         * Does nothing; the helper calls it right after connecting and ignores the outcome.
         */
        @Override
        public void ping() {
        }
    }

    /**
     * 绑定辅助服务，连接后让其以同一通知id进入前台
     */
    private void bindHelperService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Stored in a field; its one use is the call below, which passes the static id.
                remoteService = ForegroundRemote.ForegroundRemoteStub.asRemote(service);
                try {
                    remoteService.promoteToForeground(foregroundId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Nothing happens on disconnect: connection stays non-null, so startForegroundAndBind
            // will not bind again.
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent();
        intent.setAction("cn.com.obridor.service.LocationHelperService");
        intent.setPackage("cn.com.obridor");
        intent = Utils.resolveServiceIntent(getApplicationContext(), intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    protected void startForegroundAndBind() {
        // Foreground starts before binding. The helper's promoteToForeground can only run after
        // onServiceConnected, by which point this notification is already posted. The helper is
        // bound once; onDestroy unbinds it.
        startForeground(foregroundId, Utils.buildNotification(getBaseContext()));
        if (connection == null) {
            bindHelperService();
        }
    }

    public void stopForegroundNotice() {
        // Passing true also removes the notification posted with foregroundId.
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new ServiceBinder();
        }
        return binder;
    }

    @Override
    public void onDestroy() {
        // The one receiver that the start commands registered is unregistered.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        if (connection != null) {
            unbindService(connection);
            connection = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Logged at error level on every start command, including restarts.
        Log.e("background location", "远程服务调用成功");
        // Registration happens on the first start command, not in onCreate. Without a start
        // command there is no receiver to unregister.
        if (closeReceiver == null) {
            closeReceiver = new Utils.CloseServiceReceiver(this);
            IntentFilter filter = Utils.createCloseServiceFilter();
            registerReceiver(closeReceiver, filter);
        }
        return START_STICKY;
    }
}
