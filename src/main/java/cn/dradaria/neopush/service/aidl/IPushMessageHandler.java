/*
 * Binder plumbing for a single call. In the app, the Stub answers getSdkVersion inside onTransact.
 * On the caller's side, a Proxy packs the call into a Parcel, transacts it and unpacks the int.
 * Both sides rely on DESCRIPTOR as the interface token and on TRANSACTION_getSdkVersion as the
 * call code, so these must match.
 */
package cn.dradaria.neopush.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the push service asks an app's SDK over its bound PushMessageHandler: the SDK's version.
 */
public interface IPushMessageHandler extends IInterface {
    int getSdkVersion() throws RemoteException;

    abstract class Stub extends Binder implements IPushMessageHandler {
        private static final String DESCRIPTOR = "cn.dradaria.neopush.service.aidl.IPushMessageHandler";
        static final int TRANSACTION_getSdkVersion = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushMessageHandler asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the binder is the Stub itself and is returned directly. Across
            // processes, calls go through a Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPushMessageHandler) {
                return (IPushMessageHandler) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getSdkVersion) {
                // Rejects a Parcel whose interface token is not DESCRIPTOR before anything is read
                // from it.
                data.enforceInterface(DESCRIPTOR);
                // Proxy reads the reply back in this order: the no-exception marker, then the int.
                reply.writeNoException();
                reply.writeInt(getSdkVersion());
                return true;
            }
            // Codes this interface does not define are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPushMessageHandler {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getSdkVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSdkVersion, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply, before the
                    // int is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both Parcels go back to the pool whether or not the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
