/*
 * Binder contract for one-way calls from a client to the track writer service. The client gets a
 * Proxy, which packs each call into a parcel; the service extends Stub, whose onTransact unpacks
 * the parcel and calls the matching method. No call returns a value or writes a reply. The answers
 * travel back through the ITrackWriterCallback given to registerCallback, so a client registers
 * before asking for the location or the begin time.
 */
package cn.zaldanix.ski.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that TrackWriterService hands to its clients. The answers to getLastLocation
 * and getTrackBeginTime come back through the registered ITrackWriterCallback.
 */
public interface IRemoteService extends IInterface {
	public void registerCallback(ITrackWriterCallback cb) throws RemoteException;

	public void unregisterCallback(ITrackWriterCallback cb) throws RemoteException;

	public void getLastLocation() throws RemoteException;

	public void getTrackBeginTime() throws RemoteException;

	public static abstract class Stub extends Binder implements IRemoteService {
		/**
		 * Every proxy call writes this as its interface token, and enforceInterface checks it on
		 * the service side, so both ends must use the same string.
		 */
		private static final String DESCRIPTOR = "cn.zaldanix.ski.core.IRemoteService";

		/**
		 * onTransact picks the method by code alone, so these four codes must stay in the same
		 * order on both ends.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;

		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

		static final int TRANSACTION_getLastLocation = IBinder.FIRST_CALL_TRANSACTION + 2;

		static final int TRANSACTION_getTrackBeginTime = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * In the service's own process, queryLocalInterface returns the Stub itself and calls run
		 * directly. From another process, a Proxy wraps the binder. A null binder gives null.
		 */
		public static IRemoteService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteService))) {
				return ((IRemoteService) iin);
			}
			return new IRemoteService.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query; this is the only case that writes to
			// reply.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				this.registerCallback(ITrackWriterCallback.Stub.asInterface(data.readStrongBinder()));
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				this.unregisterCallback(ITrackWriterCallback.Stub.asInterface(data.readStrongBinder()));
				return true;
			}
			case TRANSACTION_getLastLocation: {
				data.enforceInterface(DESCRIPTOR);
				this.getLastLocation();
				return true;
			}
			case TRANSACTION_getTrackBeginTime: {
				data.enforceInterface(DESCRIPTOR);
				this.getTrackBeginTime();
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void registerCallback(ITrackWriterCallback cb) throws RemoteException {
				transactCallback(TRANSACTION_registerCallback, cb);
			}

			public void unregisterCallback(ITrackWriterCallback cb) throws RemoteException {
				transactCallback(TRANSACTION_unregisterCallback, cb);
			}

			public void getLastLocation() throws RemoteException {
				transactCallback(TRANSACTION_getLastLocation, null);
			}

			public void getTrackBeginTime() throws RemoteException {
				transactCallback(TRANSACTION_getTrackBeginTime, null);
			}

			/**
			 * Writes the token and, for the callback calls, the callback's binder; the answers
			 * come back through the callback, so no reply parcel is read.
			 */
			private void transactCallback(int code, ITrackWriterCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (code == TRANSACTION_registerCallback || code == TRANSACTION_unregisterCallback) {
						_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					}
					// With FLAG_ONEWAY, transact returns without waiting for the service, which is
					// why reply can be null and nothing is read back.
					mRemote.transact(code, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
