/*
 * Each notification overwrites data_s, and the class name's first letter makes every broadcast end
 * in _E.
 */
package com.DALLAREX.bluetootservice;

/** Slot E's link to its tag; the body is in LeService. */
public class E_BluetoothLeService extends LeService<E_BluetoothLeService> {
	/** The last notification from slot E's tag. */
	public static byte[] data_s;

	@Override
	void keep(byte[] data) {
		data_s = data;
	}
}
