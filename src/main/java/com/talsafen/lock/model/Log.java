package com.talsafen.lock.model;

/**
 * One unlock record: who, the date as MMdd, and the hour and minute.
 */
public class Log {

    private final String who;
    private final String mmdd;
    private final String hh;
    private final String mm;

    public Log(String who, String mmdd, String hh, String mm) {
        this.who = who;
        this.mmdd = mmdd;
        this.hh = hh;
        this.mm = mm;
    }

    public String getWho() {
        return who;
    }

    public String getMmdd() {
        return mmdd;
    }

    public String getHh() {
        return hh;
    }

    public String getMm() {
        return mm;
    }
}
