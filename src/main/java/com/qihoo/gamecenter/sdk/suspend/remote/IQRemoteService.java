/*
 * Defines a Binder interface with four calls: a primary check for a package, a login state update,
 * a qlocal version update and a version query. asInterface turns an IBinder into this interface.
 * In the same process it returns the stub itself; otherwise it returns a proxy that writes the
 * interface token and arguments into a Parcel and transacts by code. The stub's onTransact checks
 * the token, reads the arguments in the same order, calls the abstract method and writes the
 * result. Codes 1 to 4 and the argument order must match on both sides.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQRemoteService extends IInterface {
	public abstract boolean isPrimary(String pkgName) throws RemoteException;

	public abstract void updateLoginedState(String pkgName, String qid, String qt) throws RemoteException;

	public abstract int getRunnableServiceVers() throws RemoteException;

	public abstract void updateQlocalVersion(String packname, int vers) throws RemoteException;

	public static abstract class RemoteServiceStub extends Binder implements IQRemoteService {
		public RemoteServiceStub() {
			attachInterface(this, "com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
		}

		/**
		 * Returns null for a null binder. A local object that implements this interface is
		 * returned directly, so same-process calls skip parceling; anything else is wrapped in a
		 * proxy.
		 */
		public static IQRemoteService asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface localInterface = iBinder.queryLocalInterface("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
			if (localInterface == null || !(localInterface instanceof IQRemoteService)) {
				return new RemoteServiceProxy(iBinder);
			}
			return (IQRemoteService) localInterface;
		}

		@Override // android.os.IInterface
		public IBinder asBinder() {
			return this;
		}

		@Override // android.os.Binder
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case 1:
				data.enforceInterface("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
				boolean isPrimary = isPrimary(data.readString());
				reply.writeNoException();
				reply.writeInt(isPrimary ? 1 : 0);
				return true;
			case 2:
				data.enforceInterface("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
				updateLoginedState(data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				return true;
			case 3:
				data.enforceInterface("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
				updateQlocalVersion(data.readString(), data.readInt());
				reply.writeNoException();
				return true;
			case 4:
				data.enforceInterface("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
				int runnableServiceVers = getRunnableServiceVers();
				reply.writeNoException();
				reply.writeInt(runnableServiceVers);
				return true;
			// Replies with the descriptor string without checking a token, so a caller can ask
			// which interface this binder serves.
			case 1598968902:
				reply.writeString("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * Client-side implementation that sends each call across the held binder and keeps no
		 * other state.
		 */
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
				// Parcels come from the pool and are recycled in finally, so they go back even
				// when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
					this.remote.transact(4, data, reply, 0);
					// readException rethrows an exception the stub wrote in place of
					// writeNoException, before any result is read.
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override // com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService
			public final boolean isPrimary(String pkgName) throws RemoteException {
				// The stub writes 1 for true and 0 for false; here only 0 gives false, so any
				// nonzero int reads as true.
				boolean primary = true;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
					data.writeString(pkgName);
					this.remote.transact(1, data, reply, 0);
					reply.readException();
					if (reply.readInt() == 0) {
						primary = false;
					}
					return primary;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override // com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService
			public final void updateLoginedState(String pkgName, String qid, String qt) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
					data.writeString(pkgName);
					data.writeString(qid);
					data.writeString(qt);
					this.remote.transact(2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override // com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService
			public final void updateQlocalVersion(String packname, int vers) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService");
					data.writeString(packname);
					data.writeInt(vers);
					this.remote.transact(3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
