/*
 * Binder plumbing for a one-method callback interface through which the service pushes a file name
 * and a progress or status code to a client. Stub is the receiving side: onTransact checks the
 * interface token, reads the string and the int in the same order Proxy writes them, and calls
 * updateProcess. Proxy is the sending side and makes a blocking call, then rethrows any exception
 * the receiver reported.
 */
package com.telvavo.service;

import android.os.IBinder;

public interface RemoteMessageCallback extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements
            com.telvavo.service.RemoteMessageCallback {
        private static final java.lang.String DESCRIPTOR = "com.telvavo.service.RemoteMessageCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.telvavo.service.RemoteMessageCallback
         * interface, generating a proxy if needed.
         */
        public static com.telvavo.service.RemoteMessageCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the binder is the Stub itself, so it is returned directly with
            // no proxy or parcelling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.telvavo.service.RemoteMessageCallback))) {
                return ((com.telvavo.service.RemoteMessageCallback) iin);
            }
            return new com.telvavo.service.RemoteMessageCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_updateProcess: {
                    // Rejects a parcel whose interface token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.updateProcess(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.telvavo.service.RemoteMessageCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void updateProcess(java.lang.String fileName,int process) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The write order here must match the read order in onTransact: token, string,
                    // int.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileName);
                    _data.writeInt(process);
                    // Flag 0 makes this a two-way call, so the caller waits until the receiver's
                    // updateProcess returns.
                    mRemote.transact(Stub.TRANSACTION_updateProcess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * The transaction code is the first user code; both sides must use the same value.
         */
        static final int TRANSACTION_updateProcess = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void updateProcess(java.lang.String fileName,int process) throws android.os.RemoteException;
}
