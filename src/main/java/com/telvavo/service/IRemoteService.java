/*
 * Binder interface for controlling the download service from another process or the same one. It
 * can register or unregister a progress callback, ask for a state refresh, and stop a file by
 * name. Stub is the receiving side: onTransact unpacks each transaction code and calls the
 * matching method. Proxy is the sending side: it packs the arguments into a Parcel and transacts.
 * Both sides must agree on the transaction numbers, the interface token, and the order in which
 * arguments are written and read.
 */
package com.telvavo.service;

import android.os.IBinder;

public interface IRemoteService extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements
            com.telvavo.service.IRemoteService {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact, so both sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.telvavo.service.IRemoteService";

        public Stub() {
            // Registers this object as the local implementation, so queryLocalInterface on it
            // returns this, and asInterface skips the Proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.telvavo.service.IRemoteService
         * interface, generating a proxy if needed.
         */
        public static com.telvavo.service.IRemoteService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from this process returns the Stub itself, so calls become direct Java
            // calls with no parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.telvavo.service.IRemoteService))) {
                return ((com.telvavo.service.IRemoteService) iin);
            }
            return new com.telvavo.service.IRemoteService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers the platform's descriptor query with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the callback binder the Proxy wrote and wraps it, which yields a proxy
                    // when the callback lives in another process.
                    this.registerCallback(RemoteMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    // Marks the reply as successful; Proxy.call reads this marker with
                    // readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterCallback(RemoteMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshState: {
                    data.enforceInterface(DESCRIPTOR);
                    this.refreshState();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopDownloadFile: {
                    data.enforceInterface(DESCRIPTOR);
                    // The only call that carries a string instead of a binder.
                    this.stopDownloadFile(data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.telvavo.service.IRemoteService {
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

            /**
             * One path for all four calls. After the token it writes the file name for stop,
             * nothing for refresh, and the callback binder for the other two, matching what
             * onTransact reads for each code.
             */
            private void call(int code, IBinder binder, java.lang.String text) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_stopDownloadFile) {
                        _data.writeString(text);
                    } else if (code != TRANSACTION_refreshState) {
                        _data.writeStrongBinder(binder);
                    }
                    // Flags 0 makes this a blocking two-way call; readException rethrows any
                    // exception the other side reported.
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels go back to the pool in every case, including when the call throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(com.telvavo.service.RemoteMessageCallback cb) throws android.os.RemoteException {
                call(Stub.TRANSACTION_registerCallback, cb != null ? cb.asBinder() : null, null);
            }

            @Override
            public void unregisterCallback(com.telvavo.service.RemoteMessageCallback cb) throws android.os.RemoteException {
                call(Stub.TRANSACTION_unregisterCallback, cb != null ? cb.asBinder() : null, null);
            }

            @Override
            public void refreshState() throws android.os.RemoteException {
                call(Stub.TRANSACTION_refreshState, null, null);
            }

            @Override
            public void stopDownloadFile(java.lang.String fileName) throws android.os.RemoteException {
                call(Stub.TRANSACTION_stopDownloadFile, null, fileName);
            }
        }

        /**
         * Numbered up from FIRST_CALL_TRANSACTION; Proxy and Stub must use the same number for
         * each method.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_refreshState = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_stopDownloadFile = (IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    public void registerCallback(com.telvavo.service.RemoteMessageCallback cb) throws android.os.RemoteException;

    public void unregisterCallback(com.telvavo.service.RemoteMessageCallback cb) throws android.os.RemoteException;

    public void refreshState() throws android.os.RemoteException;

    public void stopDownloadFile(java.lang.String fileName) throws android.os.RemoteException;
}
