package com.DALLAREX.bluetoothapp;

/**
 * The loss-records screen the device screens' GPS button opens. It holds Gpslb and nothing else,
 * so it is Gpslb itself (a tab host with one tab would add nothing).
 */
public class Tab extends Gpslb {
}
