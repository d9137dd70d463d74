/*
 * Exercises LocationService and LocationHelperService under Robolectric. setUp clears any lock,
 * marks the screen off, and routes each service's action to the binder its onBind returns, so
 * binds between the services connect. The tests feed location fixes straight into the service's
 * listener to check that a valid stored lock gets a fresh saved time and an expired one stays
 * cleared. They also check that the services bind each other and restart after a disconnect, that
 * calls pass through the ForegroundRemote proxy, and that the close broadcast and destroy leave no
 * receivers or bindings behind.
 */
package cn.com.obridor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import cn.com.obridor.BaseApplication;
import cn.com.obridor.ForegroundRemote;
import cn.com.obridor.lockstate.LockStateStore;
import cn.com.obridor.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private static final String LOCK = "is_locable_key";
    private static final String SAVED_AT = "localble_key_expire_time_key";

    private ServiceController<LocationHelperService> helper;
    private ServiceController<LocationService> location;
    private Context context;

    @Before
    public void setUp() {
        context = BaseApplication.getContext();
        LockStateStore.getInstance().clearLocked(context);
        // The screen starts off because a lock event needs the screen off.
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        helper = Robolectric.buildService(LocationHelperService.class);
        location = Robolectric.buildService(LocationService.class);
        // The binders are taken from onBind before create, so binds made during create already
        // find them.
        route("cn.com.obridor.service.LocationHelperService", helper.get().onBind(new Intent()));
        route("cn.com.obridor.service.LocationService", location.get().onBind(new Intent()));
    }

    /** The phone's part: a bind by this action connects to the binder that the service's onBind returns. */
    private void route(String action, IBinder binder) {
        // setPackage plus resolution gives the explicit component that the shadow matches bind
        // requests against.
        Intent intent = Utils.resolveServiceIntent(context, new Intent(action).setPackage("cn.com.obridor"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("a", Context.MODE_PRIVATE);
    }

    private void storeLock(long savedAt) {
        // A stored lock takes both the flag and its saved time, with keepAlive set in "rips".
        store().edit().putBoolean(LOCK, true).putLong(SAVED_AT, savedAt).commit();
        context.getSharedPreferences("rips", Context.MODE_PRIVATE).edit().putBoolean("keepAlive", true).commit();
    }

    /** As the SDK would: a fix handed to the service's own listener. */
    private void fix(int errorCode) {
        // Only the error code matters to the listener here, so the provider string is left empty.
        AMapLocation fix = new AMapLocation("");
        fix.setErrorCode(errorCode);
        // The service's own listener field is called directly, without the SDK client.
        location.get().locationListener.onLocationChanged(fix);
    }

    @Test
    public void fixesKeepARestoredLockSaved() {
        // Ten minutes ago falls inside the thirty-minute limit, so the restored lock is valid.
        long tenMinutesAgo = System.currentTimeMillis() - 10 * 60 * 1000;
        storeLock(tenMinutesAgo);
        location.create().startCommand(0, 1);
        // Code 4 with the screen off is a lock event, so the saved time moves past tenMinutesAgo.
        fix(4);
        assertTrue(store().getLong(SAVED_AT, -1) > tenMinutesAgo);

        // The saved time is reset so the next assertion shows that a successful fix refreshes it
        // on its own.
        storeLock(tenMinutesAgo);
        fix(AMapLocation.LOCATION_SUCCESS);
        assertTrue(store().getLong(SAVED_AT, -1) > tenMinutesAgo);

        location.destroy();
        // Destroy must leave the foreground state and drop the location client.
        assertTrue(shadowOf(location.get()).isForegroundStopped());
        assertNull(ReflectionHelpers.getField(location.get(), "locationClient"));
    }

    @Test
    public void fixesChangeNothingWithoutAValidStoredLock() {
        // A lock saved 31 minutes ago has lapsed and is cleared, so neither fix below restores it.
        storeLock(System.currentTimeMillis() - 31 * 60 * 1000);
        location.create().startCommand(0, 1);
        fix(4);
        fix(AMapLocation.LOCATION_SUCCESS);
        // The default of true shows that the flag is stored as false.
        assertFalse(store().getBoolean(LOCK, true));
    }

    @Test
    public void locationServiceAndHelperBringEachOtherBack() {
        location.create().startCommand(0, 1);
        helper.create();
        shadowOf(Looper.getMainLooper()).idle();
        // Both services go to the foreground with the same notification id, and the helper then
        // leaves the foreground again.
        assertEquals(123321, shadowOf(location.get()).getLastForegroundNotificationId());
        assertEquals(123321, shadowOf(helper.get()).getLastForegroundNotificationId());
        assertTrue(shadowOf(helper.get()).isForegroundStopped());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ServiceConnection helperConnection = ReflectionHelpers.getField(helper.get(), "connection");
        assertTrue(app.getBoundServiceConnections().contains(helperConnection));
        // Earlier starts are cleared so only a start caused by the disconnect is found.
        app.clearStartedServices();
        // This stands for the location service's process going away, from the helper's side.
        helperConnection.onServiceDisconnected(null);
        // The AMap SDK starts its own service off this thread, so look past it for ours.
        Intent started;
        do {
            started = app.getNextStartedService();
        } while (started != null && !LocationService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
    }

    @Test
    public void callsCrossTheBinderThroughTheProxy() throws RemoteException {
        helper.create();
        IBinder stub = helper.get().onBind(new Intent());
        // Another process's view of the stub: no local interface, only transact.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        ForegroundRemote.ForegroundRemoteStub.asRemote(remote).promoteToForeground(42);
        // The id 42 crossed the parcel and reached the helper's foreground call.
        assertEquals(42, shadowOf(helper.get()).getLastForegroundNotificationId());
    }

    @Test
    public void closeBroadcastStopsBothServicesAndDestroyUnregistersAndUnbinds() {
        // Two start commands still stop with one broadcast, because stopSelf ignores start ids.
        location.create().startCommand(0, 1).startCommand(0, 2);
        helper.create();
        // One broadcast reaches the close receivers of both services.
        context.sendBroadcast(new Intent(Utils.CLOSE_SERVICE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(location.get()).isStoppedBySelf());
        assertTrue(shadowOf(helper.get()).isStoppedBySelf());

        location.destroy();
        helper.destroy();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // After destroy, no CloseServiceReceiver may remain registered.
        for (ShadowApplication.Wrapper wrapper : app.getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver() instanceof Utils.CloseServiceReceiver);
        }
        // A copy of the list is iterated; no connection class from the app's package may remain
        // bound.
        for (ServiceConnection connection : new ArrayList<>(app.getBoundServiceConnections())) {
            assertFalse(connection.getClass().getName().startsWith("cn.com.obridor"));
        }
    }
}
