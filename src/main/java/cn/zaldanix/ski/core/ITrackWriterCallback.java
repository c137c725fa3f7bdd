/*
 * Hand-written Binder interface through which a recording service pushes location fixes, the last
 * known fix and the track start time to its clients. A receiver implements Stub; a sender wraps
 * the receiver's binder with asInterface and calls methods on the result. Across processes each
 * Proxy call marshals its argument into a Parcel and sends it one-way, and Stub.onTransact unpacks
 * it in the same order and passes it to the receiver's implementation.
 */
package cn.zaldanix.ski.core;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ITrackWriterCallback extends IInterface {
	public void resultTrackPoint(Location currentLocation)
			throws RemoteException;

	public void resultLastLocation(Location currentLocation)
			throws RemoteException;
	
	public void resultTrackBeginTime(long beginTime)
			throws RemoteException;

	public static abstract class Stub extends Binder implements
			ITrackWriterCallback {
		private static final String DESCRIPTOR = "cn.zaldanix.ski.core.ITrackWriterCallback";

		/**
		 * The three codes must match between Proxy and onTransact; they follow
		 * FIRST_CALL_TRANSACTION in declaration order.
		 */
		static final int TRANSACTION_resultTrackPoint = IBinder.FIRST_CALL_TRANSACTION + 0;

		static final int TRANSACTION_resultLastLocation = IBinder.FIRST_CALL_TRANSACTION + 1;
		
		static final int TRANSACTION_resultTrackBeginTime = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Within one process queryLocalInterface finds the Stub itself, so calls go to it
		 * directly; otherwise a Proxy forwards them over the binder. A null binder gives null.
		 */
		public static ITrackWriterCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ITrackWriterCallback))) {
				return ((ITrackWriterCallback) iin);
			}
			return new ITrackWriterCallback.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_resultTrackPoint: {
				// enforceInterface checks the descriptor token the Proxy wrote first, so the
				// parcel is read in the order written: token, presence flag, then the location.
				data.enforceInterface(DESCRIPTOR);
				Location _arg0;
				if ((0 != data.readInt())) {
					_arg0 = Location.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.resultTrackPoint(_arg0);
				// The location is written back into reply, but the Proxy sends these calls one-way
				// with no reply parcel and never reads it.
				if ((_arg0 != null)) {
					reply.writeInt(1);
					_arg0.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_resultLastLocation: {
				data.enforceInterface(DESCRIPTOR);
				Location _arg0;
				if ((0 != data.readInt())) {
					_arg0 = Location.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.resultLastLocation(_arg0);
				if ((_arg0 != null)) {
					reply.writeInt(1);
					_arg0.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_resultTrackBeginTime:{
				data.enforceInterface(DESCRIPTOR);
				// The begin time travels as a bare long with no presence flag, and nothing is
				// written to reply.
				long _arg0=data.readLong();
				this.resultTrackBeginTime(_arg0);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ITrackWriterCallback {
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

			public void resultTrackPoint(Location currentLocation)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A 1 or 0 flag precedes the location so null can be sent and rebuilt as null
					// on the other side.
					if ((currentLocation != null)) {
						_data.writeInt(1);
						currentLocation.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// FLAG_ONEWAY returns without waiting for the receiver, so a slow client does
					// not hold up the sender and exceptions thrown in the receiver do not come
					// back.
					mRemote.transact(
							ITrackWriterCallback.Stub.TRANSACTION_resultTrackPoint,
							_data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws.
					_data.recycle();
				}
			}

			public void resultLastLocation(Location currentLocation)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((currentLocation != null)) {
						_data.writeInt(1);
						currentLocation.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(
							ITrackWriterCallback.Stub.TRANSACTION_resultLastLocation,
							_data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
			
			public void resultTrackBeginTime(long beginTime)throws RemoteException{
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(beginTime);
					mRemote.transact(
							ITrackWriterCallback.Stub.TRANSACTION_resultTrackBeginTime,
							_data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
