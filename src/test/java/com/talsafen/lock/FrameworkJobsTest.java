/*
 * Checks helper jobs from the framework library on a running app: the nav bar back arrow, a mail
 * action, chained actions and the finish action. Each test builds what it needs, then asserts on
 * started intents, activity state or the process shadow.
 */
package com.talsafen.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.cynevel.grandroid.actions.Action;
import com.cynevel.grandroid.actions.ContextAction;
import com.cynevel.grandroid.actions.FinishAction;
import com.cynevel.grandroid.actions.MailAction;
import com.talsafen.lock.activity.ConnectFormActivity;
import com.talsafen.lock.stub.Host;
import com.talsafen.lock.stub.StandInLock;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.atomic.AtomicInteger;

public class FrameworkJobsTest extends AppRun {

    @Test
    public void theNavBarBackArrowActsAsTheBackKey() {
        start();
        // The lock is not saved, so tapping its row opens the connection form, whose nav bar this
        // test uses.
        new StandInLock("EZSET-B", "AA:BB:CC:00:00:02", "5678", -70).advertise();
        Host.pass(LIST_REFRESH);
        tap(main.findViewById(R.id.recyclerview), 0);
        ConnectFormActivity form = Host.follow(mainRun, ConnectFormActivity.class).get();
        // The form must not be finishing before the tap; finishing afterward is the sign of a back
        // press.
        assertFalse(form.isFinishing());
        tap(form.getNavBar().findViewById(R.id.iv_back));
        assertTrue(form.isFinishing());
    }

    @Test
    public void mailActionOpensAMailChooserWithReceiverSubjectAndText() {
        start();
        // Builds the mail from receiver, subject and body, then runs it; the result is an activity
        // started from main.
        new MailAction(main).setReceiver("help@example.com").setSubject("Lock").setContent("It sticks").execute();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The receiver goes into a mailto URI rather than into an extra.
        assertEquals(Uri.fromParts("mailto", "help@example.com", null), mail.getData());
        assertEquals("Lock", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It sticks", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void finishActionEndsTheProcessAndConcatRunsTheNextOnlyAfterTrue() {
        start();
        final AtomicInteger runs = new AtomicInteger();
        Action counted = new Action() {
            @Override
            public boolean execute() {
                runs.incrementAndGet();
                return true;
            }
        };
        class Step extends ContextAction {
            final boolean result;

            Step(boolean result) {
                super(main);
                this.result = result;
            }

            @Override
            public boolean execute(android.content.Context context) {
                return result;
            }
        }
        // A first step that returns false stops the chain, so counted never runs and the chain
        // returns false.
        assertFalse(new Step(false).concat(counted).execute());
        assertEquals(0, runs.get());
        // A first step that returns true lets counted run once, and the chain then returns
        // counted's true.
        assertTrue(new Step(true).concat(counted).execute());
        assertEquals(1, runs.get());
        new FinishAction().execute();
        // Robolectric's process shadow records the kill of this pid instead of ending the test
        // JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
