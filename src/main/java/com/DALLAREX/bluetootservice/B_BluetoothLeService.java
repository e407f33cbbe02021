/*
 * Each notification overwrites data_s, and the class name's first letter makes every broadcast end
 * in _B.
 */
package com.DALLAREX.bluetootservice;

/** Slot B's link to its tag; the body is in LeService. */
public class B_BluetoothLeService extends LeService<B_BluetoothLeService> {
	/** The last notification from slot B's tag. */
	public static byte[] data_s;

	@Override
	void keep(byte[] data) {
		data_s = data;
	}
}
