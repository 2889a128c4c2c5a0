/*
 * Adds a Context and one follow-up action to Action: execute() runs the subclass's
 * execute(Context) with the stored context, then runs the follow-up only if that returned true.
 * Calling concat again replaces the follow-up, and longer chains come from calling concat on a
 * follow-up that is itself a ContextAction.
 */
package com.cynevel.grandroid.actions;

import android.content.Context;

public abstract class ContextAction extends Action {


    protected Context context;
    protected Action nextAction;

    public ContextAction(Context context) {
        this.context = context;
    }

    public ContextAction(Context context, String actionName) {
        super(actionName);
        this.context = context;
    }

    public ContextAction concat(Action nextAction) {
        this.nextAction = nextAction;
        return this;
    }

    public abstract boolean execute(Context context);

    @Override
    public boolean execute() {
        boolean result = execute(context);
        if (nextAction != null && result) {
            return (result && nextAction.execute());
        }
        return result;
    }
}
