/*
 * Opens a chooser for composing an email: receiver, subject and content are set through chained
 * setters, and then execute builds a mailto SENDTO intent. The fields start as empty strings, and
 * execute turns null back into empty, so a field that is unset or nulled gives a blank recipient,
 * subject or body.
 */
package com.cynevel.grandroid.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MailAction extends ContextAction {

    protected String receiver = "";
    protected String subject = "";
    protected String content = "";

    public MailAction(Context context) {
        super(context);
    }

    public MailAction(Context context, String actionName) {
        super(context, actionName);
    }

    @Override
    public boolean execute(Context context) {
        Uri uri = Uri.fromParts("mailto", receiver == null ? "" : receiver, null);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject == null ? "" : subject);
        intent.putExtra(Intent.EXTRA_TEXT, content == null ? "" : content);
        // The chooser lets the user pick which mail app handles the SENDTO intent.
        context.startActivity(Intent.createChooser(intent, "Send Email"));
        return true;
    }

    public MailAction setContent(String content) {
        this.content = content;
        return this;
    }

    public MailAction setReceiver(String receiver) {
        this.receiver = receiver;
        return this;
    }

    public MailAction setSubject(String subject) {
        this.subject = subject;
        return this;
    }
}
