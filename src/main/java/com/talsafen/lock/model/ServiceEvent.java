/*
 * Wraps one connection stage as an event, from Initialize through scanning and connecting to
 * DeviceReady or Disconnected.
 */
package com.talsafen.lock.model;

public class ServiceEvent {

    public Status status;

    public ServiceEvent(Status status) {
        this.status = status;
    }

    public static enum Status {
        Initialize,
        Scanning,
        Connecting,
        Connected,
        DeviceReady,
        Disconnected
    }
}
