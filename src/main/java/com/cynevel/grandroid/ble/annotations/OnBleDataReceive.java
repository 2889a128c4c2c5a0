package com.cynevel.grandroid.ble.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method (byte[] value, String characteristicUuid) of an object bound with
 * GrandroidBle.bind: it gets the notifications of these characteristics of the bound device.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnBleDataReceive {
    String serviceUUID();

    String[] characteristicUUIDs();
}
