/*
 * Drives the follow screen under Robolectric, with its links read from the JSON file that the
 * system property firebase.database names, or from the default file when the property is clear.
 * Each test builds the screen, then presses its buttons either by their shown word through confirm
 * or by calling the click methods directly. It then checks the toast, the dialog and the intent
 * that was started. The helpers toast and offline come from MainScreenTest.
 */
package com.elviren.quranwidgets;

import static com.elviren.quranwidgets.MainScreenTest.offline;
import static com.elviren.quranwidgets.MainScreenTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The follow screen, reading stubs/firebase-database.json. */
@RunWith(RobolectricTestRunner.class)
public class FollowScreenTest {

    @After
    public void defaultDatabase() {
        // A system property outlives the test that set it, so clearing it after each test sends
        // the next one back to the default file instead of a file a previous test chose.
        System.clearProperty("firebase.database");
    }

    private CFollowActivity start() {
        CFollowActivity activity = Robolectric.buildActivity(CFollowActivity.class).setup().get();
        // Exactly one dialog has been shown by the time setup returns, and it is already closed: a
        // dialog is shown while the links load and is closed once loading ends, which the
        // controller's looper run has let happen.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** Clicks the screen's button with this word, answers yes and returns what was opened. */
    private Intent confirm(CFollowActivity activity, String button, int message) {
        Button found = null;
        // Scans every touchable view for a Button whose text equals the word exactly; if several
        // match, the last one wins, and if none does, found stays null and the click below throws,
        // failing the test.
        for (android.view.View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(button)) found = (Button) view;
        }
        found.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each button must ask first with its own message string; the four social buttons share
        // dialog_social, while Privacy uses dialog_privacy.
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(R.id.base_message)).getText().toString());
        dialog.findViewById(R.id.base_yes).performClick();
        assertFalse(dialog.isShowing());
        // Only the yes click starts anything, so the intent taken here is the one the confirmed
        // button opened; getNextStartedActivity also removes it, so the next confirm call cannot
        // see a stale intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachLinkButtonAsksThenOpensItsLink() {
        CFollowActivity activity = start();
        assertEquals("https://www.facebook.com/example", confirm(activity, "Facebook", R.string.dialog_social).getDataString());
        assertEquals("https://twitter.com/example", confirm(activity, "Twitter", R.string.dialog_social).getDataString());
        assertEquals("https://www.instagram.com/example", confirm(activity, "Instagram", R.string.dialog_social).getDataString());
        assertEquals("https://www.youtube.com/example", confirm(activity, "YouTube", R.string.dialog_social).getDataString());
        assertEquals("https://example.org/privacy", confirm(activity, "Privacy", R.string.dialog_privacy).getDataString());
        // For rating, the action is checked as well: the intent must be a view of the store page
        // for this package.
        Intent rate = confirm(activity, "Rate", R.string.dialog_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.elviren.quranwidgets", rate.getDataString());
        // Only the prefix of the developer page is fixed here.
        assertTrue(confirm(activity, "More apps", R.string.dialog_more).getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }

    @Test
    public void orderYourAppOpensAnEmailChooserToTheDeveloperMail() {
        CFollowActivity activity = start();
        Intent chooser = confirm(activity, "Order your app", R.string.dialog_email);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside the chooser as EXTRA_INTENT, so its fields are read from
        // there: a SENDTO with bare mailto: data, one recipient, the follow_order_want subject and
        // a body starting with follow_order_app_0.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{"developer@example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.follow_order_want), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.follow_order_app_0)));
    }

    @Test
    public void beforeTheLinksLoadAButtonReloadsAndAsksToTryAgain() {
        // A file that does not exist makes the load fail, and the screen reports this as a toast
        // beginning with Cannot read and the file name.
        System.setProperty("firebase.database", "no-such-file.json");
        CFollowActivity activity = Robolectric.buildActivity(CFollowActivity.class).setup().get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(toast().startsWith("Cannot read no-such-file.json"));
        // With no links loaded, pressing a link button toasts follow_try and starts a new load,
        // which is why the count of shown dialogs goes from one to two.
        activity.facebook(null);
        assertEquals(activity.getString(R.string.follow_try), toast());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Order your app still asks first; only after yes does it find the links missing, so it
        // toasts follow_try again and starts nothing.
        activity.orderYourApp(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.base_yes).performClick();
        assertEquals(activity.getString(R.string.follow_try), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineTheScreenSaysSoAndBackLeaves() {
        // With no active network the screen toasts base_net, and getLatestDialog returning null
        // shows that neither the loading dialog nor the rate dialog was opened.
        offline();
        CFollowActivity activity = Robolectric.buildActivity(CFollowActivity.class).setup().get();
        assertEquals(activity.getString(R.string.base_net), toast());
        activity.rateTheApp(null);
        assertNull(ShadowDialog.getLatestDialog());
        // The back button still works offline and finishes the screen.
        activity.setBack(null);
        assertTrue(activity.isFinishing());
    }
}
