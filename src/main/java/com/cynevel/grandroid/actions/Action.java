/*
 * Base command object holding an optional source view, a name and arguments, whose execute does
 * the work and reports success as a boolean. The base execute does nothing and returns true;
 * subclasses override it, and each setter returns this so setup can chain straight into execute.
 */
package com.cynevel.grandroid.actions;

import android.view.View;

public class Action {

    protected View src;

    protected String actionName;
    protected Object[] args;


    public Action() {
    }

    public Action(View src) {
        this.src = src;
    }

    public Action(String actionName) {
        this.actionName = actionName;
    }

    public boolean execute() {
        return true;
    }

    public String getActionName() {
        return actionName;
    }

    public Object[] getArgs() {
        return args;
    }

    public View getSrc() {
        return src;
    }

    public Action setActionName(String actionName) {
        this.actionName = actionName;
        return this;
    }

    public Action setArgs(Object... args) {
        this.args = args;
        return this;
    }

    public Action setSrc(View src) {
        this.src = src;
        return this;
    }
}
