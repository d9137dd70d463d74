/*
 * Hand-written binder interface whose only call, ping, carries nothing but the interface token and
 * returns nothing. A caller learns only whether the transaction went through or threw a
 * RemoteException. asRemote gives back the stub itself within its process and a Proxy otherwise.
 * The Proxy sends a blocking transact, and the stub answers it after checking the token.
 */
package cn.com.obridor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 定位服务的进程间接口，按 AIDL 生成代码的结构手写
 */
public interface LocationRemote extends IInterface {

    void ping() throws RemoteException;

    abstract class LocationRemoteStub extends Binder implements LocationRemote {
        private static final String DESCRIPTOR = "cn.com.obridor.LocationRemote";
        /**
         * This is the same number as ForegroundRemote's call; the descriptor is what keeps the two
         * interfaces apart.
         */
        static final int TRANSACTION_ping = IBinder.FIRST_CALL_TRANSACTION;

        public LocationRemoteStub() {
            // This lets queryLocalInterface in asRemote return the stub itself for callers in the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 同一进程内返回本地对象，否则返回经 transact 调用的代理
         */
        public static LocationRemote asRemote(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof LocationRemote) {
                return (LocationRemote) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_ping) {
                // A token mismatch makes enforceInterface throw SecurityException before ping
                // runs.
                data.enforceInterface(DESCRIPTOR);
                ping();
                reply.writeNoException();
                return true;
            }
            // Codes other than ping fall back to Binder's built-in handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements LocationRemote {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void ping() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call blocking; with no payload, a return without exception
                    // is the whole result.
                    remote.transact(TRANSACTION_ping, data, reply, 0);
                    reply.readException();
                } finally {
                    // The parcels are recycled in finally so they go back to the pool on failure
                    // too.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
