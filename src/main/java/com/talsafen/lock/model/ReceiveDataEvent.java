/*
 * Carries one block of bytes received over BLE together with the UUID string of the characteristic
 * it came from. RecordPresenter passes both straight into its reply listener.
 */
package com.talsafen.lock.model;

public class ReceiveDataEvent {
    private byte[] data;
    private String fromWhatCharacteristicUUID;

    public ReceiveDataEvent(byte[] data, String fromWhatCharacteristicUUID) {
        this.data = data;
        this.fromWhatCharacteristicUUID = fromWhatCharacteristicUUID;
    }

    public byte[] getData() {
        return data;
    }

    public String getFromWhatCharacteristicUUID() {
        return fromWhatCharacteristicUUID;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setFromWhatCharacteristicUUID(String fromWhatCharacteristicUUID) {
        this.fromWhatCharacteristicUUID = fromWhatCharacteristicUUID;
    }
}
