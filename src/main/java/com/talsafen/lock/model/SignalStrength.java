/*
 * Pairs each level with a negative strength and a position equal to its ordinal. Lock defaults to
 * M and uses L's -85 as its initial unlock strength.
 */
package com.talsafen.lock.model;

public enum SignalStrength {

    H(-100, 0), M(-95, 1), L(-85, 2);

    private int position = 1;
    private int strength;

    private SignalStrength(int strength, int position) {
        this.strength = strength;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public int getStrength() {
        return strength;
    }
}
