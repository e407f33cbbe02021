/*
 * Holds the fixed UUIDs that LeService uses to find the tag's service, its notify and write
 * characteristics and the notification descriptor.
 */
package com.dallarex.blelibrary;

import java.util.UUID;

/**
 * The tag's GATT service: notifications come from NOTIFY_UUID, commands go to WRITE_UUID, and
 * DESCRIPTOR_UUID is the client characteristic configuration descriptor that switches notifications on.
 */
public final class BleUuids {
    /**
     * All four follow the Bluetooth base UUID pattern and differ only in their first group.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The private constructor means no instance can be made from outside; the class only carries
     * constants.
     */
    private BleUuids() {
    }
}
