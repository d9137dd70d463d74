/*
 * Hand-written binder interface with a single call, promoteToForeground(int). A caller turns an
 * IBinder into the interface through asRemote, which returns the stub itself inside its own
 * process and a Proxy elsewhere. The Proxy writes the interface token and then the int, and makes
 * a blocking transact. The stub's onTransact checks the token, reads the int in that same order,
 * and calls the abstract method that a service implements. Any change to the written fields must
 * be made on both sides together.
 */
package cn.com.obridor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 辅助服务的进程间接口，按 AIDL 生成代码的结构手写
 */
public interface ForegroundRemote extends IInterface {

    void promoteToForeground(int id) throws RemoteException;

    abstract class ForegroundRemoteStub extends Binder implements ForegroundRemote {
        private static final String DESCRIPTOR = "cn.com.obridor.ForegroundRemote";
        /**
         * Both sides must agree on this code; LocationRemote uses the same number, and only the
         * descriptor checked in onTransact tells the two apart.
         */
        static final int TRANSACTION_promoteToForeground = IBinder.FIRST_CALL_TRANSACTION;

        public ForegroundRemoteStub() {
            // Registering the descriptor here lets queryLocalInterface in asRemote find this
            // object, so calls within the process skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 同一进程内返回本地对象，否则返回经 transact 调用的代理
         */
        public static ForegroundRemote asRemote(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ForegroundRemote) {
                return (ForegroundRemote) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_promoteToForeground) {
                // enforceInterface throws SecurityException when the caller's token does not match
                // DESCRIPTOR, so a parcel meant for another interface never reaches
                // promoteToForeground.
                data.enforceInterface(DESCRIPTOR);
                promoteToForeground(data.readInt());
                reply.writeNoException();
                return true;
            }
            // Any other code goes to Binder's default handling, which covers the framework's own
            // transactions.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ForegroundRemote {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void promoteToForeground(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Flags 0 make the call synchronous, so the caller's thread waits until the
                    // stub has written its reply.
                    remote.transact(TRANSACTION_promoteToForeground, data, reply, 0);
                    // This rethrows an exception that the remote side wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
