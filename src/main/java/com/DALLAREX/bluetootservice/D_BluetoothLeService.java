/*
 * Each notification overwrites data_s, and the class name's first letter makes every broadcast end
 * in _D.
 */
package com.DALLAREX.bluetootservice;

/** Slot D's link to its tag; the body is in LeService. */
public class D_BluetoothLeService extends LeService<D_BluetoothLeService> {
	/** The last notification from slot D's tag. */
	public static byte[] data_s;

	@Override
	void keep(byte[] data) {
		data_s = data;
	}
}
