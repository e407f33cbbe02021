/*
 * Each notification overwrites data_s, and the class name's first letter makes every broadcast end
 * in _C.
 */
package com.DALLAREX.bluetootservice;

/** Slot C's link to its tag; the body is in LeService. */
public class C_BluetoothLeService extends LeService<C_BluetoothLeService> {
	/** The last notification from slot C's tag. */
	public static byte[] data_s;

	@Override
	void keep(byte[] data) {
		data_s = data;
	}
}
