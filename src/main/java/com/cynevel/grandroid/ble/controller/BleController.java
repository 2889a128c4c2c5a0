/*
 * Minimal contract for a controller: anything that can report its device address.
 */
package com.cynevel.grandroid.ble.controller;

public interface BleController {
    String getAddress();
}
