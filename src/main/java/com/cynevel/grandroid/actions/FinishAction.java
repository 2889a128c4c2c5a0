/*
 * Ends the app at once by killing the current process, with no prompt, and can serve as the last
 * step of a concat chain.
 */
package com.cynevel.grandroid.actions;

public class FinishAction extends Action {
    public FinishAction() {
    }

    public FinishAction(String actionName) {
        super(actionName);
    }

    @Override
    public boolean execute() {
        //簡單的結束應用程式，不顯示提醒跳出應用程式
        android.os.Process.killProcess(android.os.Process.myPid());
        return true;
    }
}
