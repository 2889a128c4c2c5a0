/*
 * Tells listeners whether scanning should resume; BasePresenter.onHomePressed posts it.
 */
package com.talsafen.lock.model;

public class ScanEvent {

    public boolean needScan;

    public ScanEvent(boolean needScan) {
        this.needScan = needScan;
    }

    public boolean isNeedScan() {
        return needScan;
    }
}
