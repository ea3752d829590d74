package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface ISmsFilter extends IInterface {
	/**
	 * Decides whether one message, given its address, body and an int, passes the filter.
	 */
	public abstract boolean accept(String address, String body, int date)
			throws RemoteException;
}
