/*
 * Runs the app's main screen. On first launch it seeds a preferences store with a default link and
 * two integer values, then wires up a bundled video, a reusable ad dialog and button handlers
 * bound by name from the layout. When online it makes one-shot Firebase reads: one under
 * Quran/Messages opens a remotely published link once and remembers it in preferences, and one
 * under "Applications Ads" fills four parallel lists and shows a random entry. The fields ad_num
 * and ad_link are shared state: the ad loaders set them, the back and next buttons move ad_num,
 * and the dialog's yes button opens ad_link.
 */
package com.elviren.quranwidgets;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

public class BMainActivity extends AppCompatActivity {

    // TAG
    private static final String MAIN_ACTIVITY_TAG = "MAIN_ACTIVITY_TAG";

    // Database
    public static final String DATABASE_BASE = "Quran_Database";
    /**
     * Separate preferences file that only holds the first-run flag, kept apart from DATABASE_BASE,
     * which holds the link and the two integers.
     */
    private static final String DATABASE_FIRST_DATABASE = "Quran_Information";
    private static final String DATABASE_FIRST_VAR = "IsFirst";
    /**
     * Key for the last message link already opened; isMessage compares the remote link with it so
     * each new link is opened once.
     */
    private static final String DATABASE_VAR_LINK = "Old_Link";
    public static final String DATABASE_VAR_FIRST = "FIRST";
    public static final String DATABASE_VAR_LAST = "LAST";

    // firebase
    private static final String FIRE_BASE = "Quran";
    /**
     * Child names under the Quran node; the Messages node is read as two values, Link and State,
     * both turned into strings.
     */
    private static final String FIRE_MESSAGES = "Messages";
    private static final String FIRE_LINK = "Link";
    private static final String FIRE_STATE = "State";

    // Dialog
    private Dialog AdDialog;

    // Objects
    private Button playBTN;
    private RelativeLayout videoLayout;
    private LinearLayout moreLayout;
    private VideoView video;
    private ZBaseClass base;

    // Personal Ad
    private int ad_num = 0;
    /**
     * Link opened by the ad dialog's yes button; it is replaced whenever an ad is drawn, by
     * loadPersonalAd or loadMoreAd.
     */
    private String ad_link = "https://play.google.com/store/apps/dev?id=0000000000000000000";
    private LinearLayout ad_layout;
    private TextView ad_name, ad_description;
    private ImageView ad_img;
    /**
     * Parallel lists filled from children A, B, C and D of each ad entry, so one index describes
     * one ad in all four; they are cleared and appended together to stay aligned.
     */
    private ArrayList<String> array_name, array_desc, array_img, array_link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive sticky mode with the navigation bar hidden; onResume sets it again so it still
        // holds after the user returns to this screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.b_main_activity);
        // database
        SharedPreferences SP = getSharedPreferences(DATABASE_FIRST_DATABASE, MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as first launch; the flag is set
        // to false only after createDatabase, so seeding runs once while the app data is kept.
        if (SP.getBoolean(DATABASE_FIRST_VAR, true)) {
            createDatabase();
            SharedPreferences.Editor editor = SP.edit();
            editor.putBoolean(DATABASE_FIRST_VAR, false);
            editor.apply();
        }
        // objects
        video = findViewById(R.id.main_video);
        moreLayout = findViewById(R.id.main_more_layout);
        videoLayout = findViewById(R.id.main_video_layout);
        playBTN = findViewById(R.id.main_btn_play);
        // Supplies the connectivity check and the short and long messages used throughout this
        // class.
        base = new ZBaseClass(getApplicationContext());
        // personal Ad
        ad_layout = findViewById(R.id.ad_layout);
        ad_name = findViewById(R.id.ad_name);
        ad_description = findViewById(R.id.ad_description);
        ad_img = findViewById(R.id.ad_img);
        array_name = new ArrayList<>();
        array_desc = new ArrayList<>();
        array_img = new ArrayList<>();
        array_link = new ArrayList<>();
        // Ads dialog
        AdDialog = new Dialog(this);
        AdDialog.setContentView(R.layout.private_dialog_ad);
        AdDialog.setCanceledOnTouchOutside(false);
        Button yes = AdDialog.findViewById(R.id.dialog_ad_yes);
        Button no = AdDialog.findViewById(R.id.dialog_ad_no);
        // ad_link is read when the button is pressed, so the dialog opens whichever ad is on
        // screen at that moment.
        yes.setOnClickListener(v -> {
            AdDialog.cancel();
            Intent intent_ad = new Intent(Intent.ACTION_VIEW);
            intent_ad.setData(Uri.parse(ad_link));
            startActivity(intent_ad);
        });
        no.setOnClickListener(v -> AdDialog.cancel());
        // personal ad
        if (base.isConnected()) loadPersonalAd();
        else ad_layout.setVisibility(View.GONE);
        //video
        String video_path = "android.resource://" + getPackageName() + "/" + R.raw.follow_the_prophet_s_guide_3;
        video.setVideoURI(Uri.parse(video_path));
        MediaController controller = new MediaController(this);
        video.setMediaController(controller);
        video.setZOrderMediaOverlay(true);
        video.requestFocus();
        // On completion the UI reaches the same state as a second press of mainWork, so that
        // method's visibility check sees GONE and the next press shows the video again.
        video.setOnCompletionListener(mp -> {
            videoLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            playBTN.setText(getString(R.string.main_work));
            loadPersonalAd();
        });
        // onResume also calls this, and onResume follows onCreate, so a normal launch makes two
        // message reads.
        isMessage();
    }

    @Override
    public void onBackPressed() {
        // A new confirmation dialog is built on each press and super.onBackPressed is not called,
        // so back only leaves the screen through the yes button's finish().
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.private_dialog_base);
        Button yes = dialog.findViewById(R.id.base_yes);
        Button no = dialog.findViewById(R.id.base_no);
        dialog.show();
        yes.setOnClickListener(v -> {
            if (dialog.isShowing()) dialog.cancel();
            finish();
        });
        no.setOnClickListener(v -> {
            if (dialog.isShowing()) dialog.cancel();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isMessage();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Seeds the link with R.string.base_link, the same string isMessage uses as its fallback, so a
     * fresh store and a missing key compare alike.
     */
    private void createDatabase() {
        SharedPreferences SP = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        SharedPreferences.Editor editor = SP.edit();
        editor.putString(DATABASE_VAR_LINK, getString(R.string.base_link));
        editor.putInt(DATABASE_VAR_FIRST, 322);
        editor.putInt(DATABASE_VAR_LAST, 331);
        editor.apply();
    }

    /**
     * Only the link key is overwritten; the two integer keys keep their seeded values.
     */
    private void editDatabase(String link) {
        SharedPreferences SP = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        SharedPreferences.Editor editor = SP.edit();
        editor.putString(DATABASE_VAR_LINK, link);
        editor.apply();
    }

    /**
     * The remote link is opened only when it differs from the stored one and State is exactly
     * "yes". Example: stored base_link, remote Link X with State "yes" opens X and stores X, so
     * the next resume finds them equal and does nothing. With State "no" nothing is stored, so a
     * later switch to "yes" still opens X. A missing Link or State child makes requireNonNull
     * throw.
     */
    private void isMessage() {
        if (base.isConnected()) {
            FirebaseDatabase.getInstance().getReference().child(FIRE_BASE).child(FIRE_MESSAGES).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        String link = Objects.requireNonNull(snapshot.child(FIRE_LINK).getValue()).toString();
                        String state = Objects.requireNonNull(snapshot.child(FIRE_STATE).getValue()).toString();
                        SharedPreferences SP = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
                        String old_link = SP.getString(DATABASE_VAR_LINK, getString(R.string.base_link));
                        if (!link.equals(old_link)) {
                            if (state.equals("yes")) {
                                // Connectivity is checked again because this callback runs later,
                                // after the network read.
                                if (base.isConnected()) {
                                    Intent messageIntent = new Intent(Intent.ACTION_VIEW);
                                    messageIntent.setData(Uri.parse(link));
                                    startActivity(messageIntent);
                                    editDatabase(link);
                                }
                            }
                        }
                    } else base.longMessage(getString(R.string.base_data));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.d(MAIN_ACTIVITY_TAG, error.getMessage());
                }
            });
        }
    }

    /**
     * Reads every child under "Applications Ads" on each call and clears the lists first, so
     * repeated calls from video completion and mainWork replace the data rather than append to it.
     */
    private void loadPersonalAd() {
        FirebaseDatabase.getInstance().getReference().child("Applications Ads").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    array_name.clear();
                    array_desc.clear();
                    array_img.clear();
                    array_link.clear();
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        array_name.add(Objects.requireNonNull(dataSnapshot.child("A").getValue()).toString());
                        array_desc.add(Objects.requireNonNull(dataSnapshot.child("B").getValue()).toString());
                        array_img.add(Objects.requireNonNull(dataSnapshot.child("C").getValue()).toString());
                        array_link.add(Objects.requireNonNull(dataSnapshot.child("D").getValue()).toString());
                    }
                    // Picks a random index, for example nextInt(5) gives 0 to 4 for five ads; the
                    // placeholder image shows while Picasso loads the remote one.
                    if (array_name.size() != 0) {
                        Random rand = new Random();
                        int num = rand.nextInt(array_name.size());
                        ad_num = num;
                        ad_layout.setVisibility(View.VISIBLE);
                        ad_name.setText(array_name.get(num));
                        ad_description.setText(array_desc.get(num));
                        Uri image = Uri.parse(array_img.get(num));
                        Picasso.with(BMainActivity.this).load(image).placeholder(R.drawable.ad_icon_time).into(ad_img);
                        ad_link = array_link.get(num);
                    }
                } else ad_layout.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(MAIN_ACTIVITY_TAG, error.getMessage());
            }
        });
    }

    /**
     * The parameter shadows the field; the ad is redrawn from the cached lists without another
     * Firebase read.
     */
    private void loadMoreAd(int ad_num) {
        if (array_name.size() != 0) {
            ad_name.setText(array_name.get(ad_num));
            ad_description.setText(array_desc.get(ad_num));
            Uri image = Uri.parse(array_img.get(ad_num));
            Picasso.with(this).load(image).placeholder(R.drawable.ad_icon_time).into(ad_img);
            ad_link = array_link.get(ad_num);
        } else base.shortMessage(getString(R.string.base_data));
    }

    public void personalAd(View v) {
        if (base.isConnected()) AdDialog.show();
        else base.shortMessage(getString(R.string.base_net));
    }

    /**
     * Moves back one ad and stops at index 0 with the ad_in_start message.
     */
    public void adBack(View v) {
        if (base.isConnected()) {
            if (ad_num != 0) {
                ad_num--;
                loadMoreAd(ad_num);
            } else base.shortMessage(getString(R.string.ad_in_start));
        } else base.longMessage(getString(R.string.base_net));
    }

    public void adNext(View v) {
        if (base.isConnected()) {
            // Stops at the last index; with three ads, ad_num 2 shows the ad_in_end message
            // instead of moving on.
            if (ad_num != array_name.size() - 1) {
                ad_num++;
                loadMoreAd(ad_num);
            } else base.shortMessage(getString(R.string.ad_in_end));
        } else base.longMessage(getString(R.string.base_net));
    }

    /**
     * Toggles on the video layout's visibility: showing it starts the video, where start() after
     * pause() resumes from the paused spot, and hiding it pauses, shows the more panel and reloads
     * an ad.
     */
    public void mainWork(View v) {
        if (videoLayout.getVisibility() == View.GONE) {
            videoLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);
            video.start();
            playBTN.setText(getString(R.string.follow_more_apps));
        } else {
            videoLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            video.pause();
            playBTN.setText(getString(R.string.main_work));
            loadPersonalAd();
        }
    }

    public void mainFollow(View v) {
        startActivity(new Intent(getApplicationContext(), CFollowActivity.class));
    }

    public void mainShare(View v) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.private_dialog_base);
        Button yes = dialog.findViewById(R.id.base_yes);
        Button no = dialog.findViewById(R.id.base_no);
        TextView text = dialog.findViewById(R.id.base_message);
        text.setText(getText(R.string.dialog_share));
        dialog.show();
        yes.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.cancel();
            final String appTitle_1 = getString(R.string.main_share_text_1);
            final String appTitle_2 = getString(R.string.main_share_text_2);
            final String appTitle = appTitle_1 + "\n" + appTitle_2;
            // The store URL is built from the running package name, and the parts are joined with
            // blank lines into one plain-text message for the chooser.
            final String appUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
            final String rateTitle = getString(R.string.main_share_rate);
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, appTitle + "\n\n" + appUrl + "\n\n" + rateTitle);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.main_share_by)));
        });
        no.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.cancel();
        });
    }

    public void mainExit(View v) {
        // Reuses the back-press confirmation, so exiting asks the same yes or no question.
        onBackPressed();
    }

    public void mainView(View v) {
        startActivity(new Intent(this, DViewActivity.class));
    }
}
