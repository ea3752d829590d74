package cn.sybedor.android.service.aidl;

import android.os.Parcelable;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Binder;

/**
 * The backup of one kind of local files: automatic backup, its network, the folders left out and
 * the manual backup with its state.
 */
public interface IFilesBackupService extends IInterface {
    String[] getIgnores(String driveId) throws RemoteException;

    void setIgnores(String driveId, String[] dirs) throws RemoteException;

    boolean isBackupAuto(String driveId) throws RemoteException;

    void setBackupAuto(String driveId, boolean autoState) throws RemoteException;

    int getNetType(String driveId) throws RemoteException;

    void setNetType(String driveId, int netType) throws RemoteException;

    long getLatestWorkingTime(String driveId) throws RemoteException;

    BackupState startManualBackup(String driveId) throws RemoteException;

    void stopManualBackup(String driveId) throws RemoteException;

    BackupState getManualBackupState(String driveId) throws RemoteException;

    BackupState getAutoBackupState(String driveId) throws RemoteException;

    /** Binder base of the service implementation, with the proxy for remote binders. */
    public static abstract class Stub extends android.os.Binder implements IFilesBackupService {
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IFilesBackupService";
        static final int TRANSACTION_getIgnores = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setIgnores = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isBackupAuto = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setBackupAuto = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getNetType = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setNetType = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getLatestWorkingTime = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_startManualBackup = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_stopManualBackup = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getManualBackupState = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getAutoBackupState = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts a binder to IFilesBackupService, wrapping a remote one in a proxy. */
        public static IFilesBackupService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IFilesBackupService) {
                return (IFilesBackupService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getIgnores: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String[] _result = this.getIgnores(_arg0);
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_setIgnores: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String[] _arg1 = data.createStringArray();
                this.setIgnores(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isBackupAuto: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _result = this.isBackupAuto(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_setBackupAuto: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _arg1 = (0 != data.readInt());
                this.setBackupAuto(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getNetType: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _result = this.getNetType(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setNetType: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                this.setNetType(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getLatestWorkingTime: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                long _result = this.getLatestWorkingTime(_arg0);
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_startManualBackup: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                BackupState _result = this.startManualBackup(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_stopManualBackup: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                this.stopManualBackup(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getManualBackupState: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                BackupState _result = this.getManualBackupState(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getAutoBackupState: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                BackupState _result = this.getAutoBackupState(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFilesBackupService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String[] getIgnores(String driveId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(driveId);
                    mRemote.transact(TRANSACTION_getIgnores, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setIgnores(String driveId, String[] dirs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(driveId);
                    _data.writeStringArray(dirs);
                    mRemote.transact(TRANSACTION_setIgnores, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isBackupAuto(String driveId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(driveId);
                    mRemote.transact(TRANSACTION_isBackupAuto, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setBackupAuto(String driveId, boolean autoState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(driveId);
                    _data.writeInt(autoState ? 1 : 0);
                    mRemote.transact(TRANSACTION_setBackupAuto, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getNetType(String driveId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(driveId);
                    mRemote.transact(TRANSACTION_getNetType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setNetType(String driveId, int netType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(driveId);
                    _data.writeInt(netType);
                    mRemote.transact(TRANSACTION_setNetType, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getLatestWorkingTime(String driveId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(driveId);
                    mRemote.transact(TRANSACTION_getLatestWorkingTime, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public BackupState startManualBackup(String driveId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                BackupState _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(driveId);
                    mRemote.transact(TRANSACTION_startManualBackup, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? BackupState.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void stopManualBackup(String driveId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(driveId);
                    mRemote.transact(TRANSACTION_stopManualBackup, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public BackupState getManualBackupState(String driveId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                BackupState _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(driveId);
                    mRemote.transact(TRANSACTION_getManualBackupState, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? BackupState.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public BackupState getAutoBackupState(String driveId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                BackupState _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(driveId);
                    mRemote.transact(TRANSACTION_getAutoBackupState, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? BackupState.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
