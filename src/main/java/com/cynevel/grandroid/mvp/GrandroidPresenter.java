package com.cynevel.grandroid.mvp;

/**
 * A presenter talks to its screen through the contract, which the screen sets on it.
 */
public class GrandroidPresenter<C> {

    protected C contract;

    public C getContract() {
        return contract;
    }

    public void setContract(C contract) {
        this.contract = contract;
    }
}
