package com.qihoo.gamecenter.sdk.suspend.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQRemoteService extends IInterface {
	public abstract boolean isPrimary(String str) throws RemoteException;

	public abstract void updateLoginedState(String str, String str1, String str2) throws RemoteException;

	public abstract int getRunnableServiceVers() throws RemoteException;

	public abstract void updateQlocalVersion(String packname, int vers) throws RemoteException;

	public static abstract class RemoteServiceStub extends Binder implements IQRemoteService {
		public RemoteServiceStub() {
			attachInterface(this, "com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
		}

		public static IQRemoteService asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface queryLocalInterface = iBinder.queryLocalInterface("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
			if (queryLocalInterface == null || !(queryLocalInterface instanceof IQRemoteService)) {
				return new RemoteServiceProxy(iBinder);
			}
			return (IQRemoteService) queryLocalInterface;
		}

		@Override // android.os.IInterface
		public IBinder asBinder() {
			return this;
		}

		@Override // android.os.Binder
		public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
			switch (i) {
			case 1:
				parcel.enforceInterface("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
				boolean isPrimary = isPrimary(parcel.readString());
				parcel2.writeNoException();
				parcel2.writeInt(isPrimary ? 1 : 0);
				return true;
			case 2:
				parcel.enforceInterface("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
				updateLoginedState(parcel.readString(), parcel.readString(), parcel.readString());
				parcel2.writeNoException();
				return true;
			case 3:
				parcel.enforceInterface("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
				updateQlocalVersion(parcel.readString(), parcel.readInt());
				parcel2.writeNoException();
				return true;
			case 4:
				parcel.enforceInterface("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
				int runnableServiceVers = getRunnableServiceVers();
				parcel2.writeNoException();
				parcel2.writeInt(runnableServiceVers);
				return true;
			case 1598968902:
				parcel2.writeString("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
				return true;
			default:
				return super.onTransact(i, parcel, parcel2, i2);
			}
		}

		private static final class RemoteServiceProxy implements IQRemoteService {
			private IBinder remote;

			RemoteServiceProxy(IBinder iBinder) {
				this.remote = iBinder;
			}

			@Override // android.os.IInterface
			public final IBinder asBinder() {
				return this.remote;
			}

			@Override // com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService
			public final int getRunnableServiceVers() throws RemoteException {
				Parcel obtain = Parcel.obtain();
				Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
					this.remote.transact(4, obtain, obtain2, 0);
					obtain2.readException();
					return obtain2.readInt();
				} finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			@Override // com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService
			public final boolean isPrimary(String str) throws RemoteException {
				boolean z = true;
				Parcel obtain = Parcel.obtain();
				Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
					obtain.writeString(str);
					this.remote.transact(1, obtain, obtain2, 0);
					obtain2.readException();
					if (obtain2.readInt() == 0) {
						z = false;
					}
					return z;
				} finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			@Override // com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService
			public final void updateLoginedState(String str, String str2, String str3) throws RemoteException {
				Parcel obtain = Parcel.obtain();
				Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
					obtain.writeString(str);
					obtain.writeString(str2);
					obtain.writeString(str3);
					this.remote.transact(2, obtain, obtain2, 0);
					obtain2.readException();
				} finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			@Override // com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService
			public final void updateQlocalVersion(String packname, int vers) throws RemoteException {
				Parcel obtain = Parcel.obtain();
				Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
					obtain.writeString(packname);
					obtain.writeInt(vers);
					this.remote.transact(3, obtain, obtain2, 0);
					obtain2.readException();
				} finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}
		}
	}
}
