/*
 * Runs as a companion to the location service. On creation it binds to that service and registers
 * the shared close-service receiver, and onDestroy undoes both. Clients that bind here get a
 * binder whose promoteToForeground enters the foreground under the caller's id and leaves it at
 * once. When the bound location service disconnects, this service starts it again.
 */
package cn.com.obridor.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import cn.com.obridor.ForegroundRemote;
import cn.com.obridor.LocationRemote;
import cn.com.obridor.utils.Utils;

/**
 * 进程间通讯实现保活的辅助服务
 */
public class LocationHelperService extends Service {
    private HelperBinder binder;
    private ServiceConnection connection;
    private Utils.CloseServiceReceiver closeReceiver;

    /**
     * 绑定远程定位服务，连接断开时重新启动它
     */
    private void bindLocationService() {
        // The connection is kept in a field so onDestroy can unbind it.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                LocationRemote remoteService = LocationRemote.LocationRemoteStub.asRemote(iBinder);
                try {
                    // The ping carries no data; a RemoteException is only printed, and the binding
                    // stays in place.
                    remoteService.ping();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Called when the bound location service is lost; startService starts it again,
                // which also runs its onStartCommand.
                Intent intent = new Intent();
                intent.setAction("cn.com.obridor.service.LocationService");
                intent = Utils.resolveServiceIntent(getApplicationContext(), intent);
                startService(intent);
            }
        };
        Intent intent = new Intent();
        intent.setAction("cn.com.obridor.service.LocationService");
        intent.setPackage("cn.com.obridor");
        intent = Utils.resolveServiceIntent(getApplicationContext(), intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Created on the first bind and reused, so every client gets the same binder.
        if (binder == null) {
            binder = new HelperBinder();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        bindLocationService();

        closeReceiver = new Utils.CloseServiceReceiver(this);
        IntentFilter filter = Utils.createCloseServiceFilter();
        registerReceiver(closeReceiver, filter);
    }

    private class HelperBinder extends ForegroundRemote.ForegroundRemoteStub {
        @Override
        public void promoteToForeground(int id) throws RemoteException {
            // startForeground needs a notification; stopForeground(true) right after it leaves the
            // foreground and removes the notification that this service posted.
            startForeground(id, Utils.buildNotification(getApplicationContext()));
            stopForeground(true);
        }
    }

    @Override
    public void onDestroy() {
        // Each release is null-guarded and its field cleared, so a second pass finds nothing to
        // release.
        if (connection != null) {
            unbindService(connection);
            connection = null;
        }
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        super.onDestroy();
    }
}
