/*
 * Declares a Binder interface with one call that returns a device ID string, plus the client side
 * for reaching it across processes. asInterface returns null for a null binder, returns the local
 * object when the binder lives in this process and implements the interface, and otherwise wraps
 * it in DeviceIdProxy. The proxy's getDeviceId writes the interface token, sends the first call
 * code, then reads the reply.
 */
package deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdService extends IInterface {
    public String getDeviceId() throws RemoteException;

    abstract class DeviceIdStub extends Binder implements IDeviceIdService {

        public static IDeviceIdService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder
                    .queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
            if (iInterface != null && (iInterface instanceof IDeviceIdService))
                return (IDeviceIdService) iInterface;
            return new DeviceIdProxy(binder);
        }


        public static class DeviceIdProxy implements IDeviceIdService {

            public IBinder remote;

            public DeviceIdProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be the same descriptor string that asInterface queries,
                    // because the serving side checks it.
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    // The first call code is the getDeviceId call.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Reading the exception first rethrows any failure reported by the remote side
                    // before the string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
