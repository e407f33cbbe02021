/*
 * Each notification overwrites data_s, and the class name's first letter makes every broadcast end
 * in _A.
 */
package com.DALLAREX.bluetootservice;

/** Slot A's link to its tag; the body is in LeService. */
public class A_BluetoothLeService extends LeService<A_BluetoothLeService> {
	/** The last notification from slot A's tag. */
	public static byte[] data_s;

	@Override
	void keep(byte[] data) {
		data_s = data;
	}
}
