/*
 * Tests the main screen started as the launcher starts it, with its database reads taken from a
 * JSON file chosen per test through the firebase.database system property. The static helpers here
 * are shared with the other test classes: firebase writes a temporary file and points the property
 * at it, offline removes the active network, toast reads the latest toast and idle runs the main
 * looper's queued work. The tests cover the first-launch preferences, the video, the ad strip, the
 * message link, sharing and exit. The property is cleared after each test.
 */
package com.elviren.quranwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The main screen, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Two ads keyed 1 and 2, each with fields A to D; the tests show A as the name, B as the
     * description and D as the link the ad opens. Integer keys are ordered by value, so the first
     * ad is First and the last is Last.
     */
    private static final String ADS = "\"Applications Ads\": {"
            + "\"1\": {\"A\": \"First\", \"B\": \"one\", \"C\": \"file:///ads/1.png\", \"D\": \"https://example.org/1\"},"
            + "\"2\": {\"A\": \"Last\", \"B\": \"two\", \"C\": \"file:///ads/2.png\", \"D\": \"https://example.org/2\"}}";

    /** Points the Firebase stand-in at a file holding this JSON object's members. */
    static void firebase(String members) throws Exception {
        // A fresh temporary file on each call lets one test switch the data partway through, as
        // the video test does, without touching the default file; deleteOnExit removes it when the
        // JVM ends.
        File file = File.createTempFile("firebase", ".json");
        file.deleteOnExit();
        // The members are wrapped in braces, so callers pass only the inside; passing "Quran": {}
        // writes {"Quran": {}}.
        Files.write(file.toPath(), ("{" + members + "}").getBytes("UTF-8"));
        System.setProperty("firebase.database", file.getPath());
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how Robolectric reports no connection, so code that checks
        // for one sees the device as offline until the shadows are reset for the next test.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void idle() {
        // Runs the tasks already due on the main looper; this is needed after clicks and
        // broadcasts whose effects are posted rather than run at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void defaultDatabase() {
        System.clearProperty("firebase.database");
    }

    /** Starts the main screen; the controller runs the main looper, so the reads have arrived. */
    private BMainActivity start() {
        return Robolectric.buildActivity(BMainActivity.class).setup().get();
    }

    private String text(BMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchSeedsThePreferencesOnce() throws Exception {
        firebase(ADS);
        BMainActivity activity = start();
        // First launch writes base_link as Old_Link and the default reading range 322 to 331 into
        // Quran_Database, then sets IsFirst in Quran_Information to false.
        SharedPreferences data = activity.getSharedPreferences("Quran_Database", Context.MODE_PRIVATE);
        assertEquals(activity.getString(R.string.base_link), data.getString("Old_Link", null));
        assertEquals(322, data.getInt("FIRST", 0));
        assertEquals(331, data.getInt("LAST", 0));
        assertFalse(activity.getSharedPreferences("Quran_Information", Context.MODE_PRIVATE).getBoolean("IsFirst", true));
        // Changing FIRST and starting again checks that seeding happens only once: with IsFirst
        // already false, the second start leaves the 1 in place.
        data.edit().putInt("FIRST", 1).apply();
        start();
        assertEquals(1, data.getInt("FIRST", 0));
    }

    @Test
    public void playShowsTheVideoAndStopOrCompletionReturnsAndReloadsTheAds() throws Exception {
        firebase(ADS);
        BMainActivity activity = start();
        View videoLayout = activity.findViewById(R.id.main_video_layout);
        VideoView video = activity.findViewById(R.id.main_video);
        // The first press shows the video layout, hides the more layout, plays the video and
        // relabels the button as follow_more_apps.
        activity.findViewById(R.id.main_btn_play).performClick();
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_more_layout).getVisibility());
        assertTrue(video.isPlaying());
        assertEquals(activity.getString(R.string.follow_more_apps), text(activity, R.id.main_btn_play));

        // Switching to a new file before the second press shows that stopping the video also
        // reloads the ads, because only the new file holds an ad named Reloaded.
        firebase("\"Applications Ads\": {\"9\": {\"A\": \"Reloaded\", \"B\": \"b\", \"C\": \"c\", \"D\": \"d\"}}");
        activity.findViewById(R.id.main_btn_play).performClick();
        // idle lets the posted reload finish before the ad name is checked.
        idle();
        assertEquals(View.GONE, videoLayout.getVisibility());
        assertFalse(video.isPlaying());
        assertEquals(activity.getString(R.string.main_work), text(activity, R.id.main_btn_play));
        assertEquals("Reloaded", text(activity, R.id.ad_name));

        // A third press plays the video again; the data is switched back, and completion is fired
        // by hand through the listener the VideoView was given, as the player would do at the end.
        activity.findViewById(R.id.main_btn_play).performClick();
        firebase(ADS);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(View.GONE, videoLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_more_layout).getVisibility());
        assertEquals(activity.getString(R.string.main_work), text(activity, R.id.main_btn_play));
        // Either name is accepted, because this test does not fix which ad shows after a reload.
        assertTrue(text(activity, R.id.ad_name).matches("First|Last"));
    }

    @Test
    public void adsStepBackAndNextUpToTheEnds() throws Exception {
        firebase(ADS);
        BMainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_layout).getVisibility());
        ImageView image = activity.findViewById(R.id.ad_img);
        // At start the ad image still holds the ad_icon_time drawable rather than an ad picture,
        // and getCreatedFromResId confirms which resource it came from.
        assertEquals(R.drawable.ad_icon_time, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Two steps back reach the first ad from either starting ad. Starting on Last, the first
        // step moves to First and the second hits the start; starting on First, both steps hit it.
        // Either way the latest toast is ad_in_start, and the same reasoning holds for the two
        // steps forward below.
        activity.adBack(null);
        activity.adBack(null);
        assertEquals("First", text(activity, R.id.ad_name));
        assertEquals("one", text(activity, R.id.ad_description));
        assertEquals(activity.getString(R.string.ad_in_start), toast());
        activity.adNext(null);
        activity.adNext(null);
        assertEquals("Last", text(activity, R.id.ad_name));
        assertEquals(activity.getString(R.string.ad_in_end), toast());
    }

    @Test
    public void adsAreHiddenWithoutTheirNodeAndOffline() throws Exception {
        // A tree with no Applications Ads node hides the ad layout; with ads present but no
        // network, the layout also stays hidden and stepping toasts base_net.
        firebase("\"Quran\": {}");
        assertEquals(View.GONE, start().findViewById(R.id.ad_layout).getVisibility());
        firebase(ADS);
        offline();
        BMainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        activity.adNext(null);
        assertEquals(activity.getString(R.string.base_net), toast());
    }

    @Test
    public void adDialogYesOpensTheShownAdAndNoCloses() throws Exception {
        firebase(ADS);
        BMainActivity activity = start();
        activity.personalAd(null);
        // This dialog reference is kept and clicked again after the second personalAd call, so the
        // test needs the screen to reuse the same dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_ad_no).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Stepping back makes First the shown ad, so yes must open its D value.
        activity.adBack(null);
        activity.personalAd(null);
        dialog.findViewById(R.id.dialog_ad_yes).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/1", opened.getDataString());
        // Offline, asking for the ad toasts base_net.
        offline();
        activity.personalAd(null);
        assertEquals(activity.getString(R.string.base_net), toast());
    }

    @Test
    public void aNewMessageLinkWithStateYesOpensOnce() throws Exception {
        // State yes, with a Link different from the stored Old_Link, opens the link at once and
        // stores it as the new Old_Link.
        firebase("\"Quran\": {\"Messages\": {\"Link\": \"https://example.org/new\", \"State\": \"yes\"}}");
        ActivityController<BMainActivity> controller = Robolectric.buildActivity(BMainActivity.class).setup();
        BMainActivity activity = controller.get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/new", opened.getDataString());
        assertEquals("https://example.org/new", activity.getSharedPreferences("Quran_Database", Context.MODE_PRIVATE).getString("Old_Link", null));
        // Going through pause and resume again opens nothing, because the link now equals
        // Old_Link.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aMessageWithAnotherStateOpensNothingAndAMissingNodeSaysSo() throws Exception {
        // Any State other than yes opens nothing, and a tree that has ads but no Quran Messages
        // node shows the base_data toast.
        firebase("\"Quran\": {\"Messages\": {\"Link\": \"https://example.org/new\", \"State\": \"no\"}}");
        assertNull(shadowOf(start()).getNextStartedActivity());
        firebase(ADS);
        BMainActivity activity = start();
        assertEquals(activity.getString(R.string.base_data), toast());
    }

    @Test
    public void shareAsksThenOffersTheStoreLink() throws Exception {
        // There is no firebase call here, so the default data file is read.
        BMainActivity activity = start();
        activity.mainShare(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_share), ((TextView) dialog.findViewById(R.id.base_message)).getText().toString());
        // Yes opens a chooser wrapping a plain-text SEND whose text contains main_share_text_2, a
        // blank line and the store page for this package.
        dialog.findViewById(R.id.base_yes).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.main_share_text_2)
                + "\n\nhttps://play.google.com/store/apps/details?id=com.elviren.quranwidgets"));
    }

    @Test
    public void exitAndBackAskBeforeFinishing() throws Exception {
        BMainActivity activity = start();
        // Both exit routes ask first: no after mainExit keeps the screen, and yes after back
        // finishes it.
        activity.mainExit(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.base_no).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.base_yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
