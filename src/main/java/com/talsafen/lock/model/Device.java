package com.talsafen.lock.model;

import java.io.Serializable;

/**
 * A user of the lock: the name saved in a slot, and that slot.
 */
public class Device implements Serializable {

    private final String name;
    private final int position;

    public Device(String name, int position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }
}
