/*
 * Shows a screen of outbound links (store pages, social profiles, a privacy page) and a mail-order
 * action, with the links read once from the Firebase Realtime Database node named by
 * FIRE_INFORMATION. onCreate builds one reusable confirmation dialog and calls loadData, which
 * fills the link fields asynchronously behind a wait dialog. Each button handler puts a URL into
 * link_go, sets the dialog text and shows the dialog, and the dialog's yes button hands link_go to
 * goTo. Handlers that find their field still null start another load and ask the user to retry.
 */
package com.elviren.quranwidgets;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class CFollowActivity extends AppCompatActivity {
    private ZBaseClass base;
    /**
     * wait_dialog covers the screen while the database is read; base_dialog is the single
     * confirmation dialog shared by the link buttons, with its message and target changed for each
     * button.
     */
    private Dialog wait_dialog, base_dialog;
    /**
     * Set only by a successful loadData and null until then; the handlers treat null as "not
     * loaded yet".
     */
    private String facebook, twitter, instagram, youtube, privacy, mail;
    private TextView dialog_message;

    /**
     * Target opened by the confirmation dialog's yes button; each handler overwrites it just
     * before showing base_dialog, so the dialog opens the link of the last button pressed.
     */
    private String link_go = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";

    /**
     * Keys of the database node and its children; they must match the stored data exactly, spaces
     * included.
     */
    private static final String FIRE_INFORMATION = "Applications Links";
    private static final String FIRE_KID_FACEBOOK = "Social Facebook";
    private static final String FIRE_KID_TWITTER = "Social Twitter";
    private static final String FIRE_KID_INSTAGRAM = "Social Instagram";
    private static final String FIRE_KID_YOUTUBE = "Social Youtube";
    private static final String FIRE_KID_PRIVACY = "Developer Privacy";
    private static final String FIRE_KID_MAIL = "Developer Mail";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the navigation bar in sticky immersive mode, where a swipe shows it briefly before
        // it hides again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.c_follow_activity);

        base = new ZBaseClass(getApplicationContext());

        wait_dialog = new Dialog(this);
        wait_dialog.setContentView(R.layout.private_dialog_wait);
        wait_dialog.setCanceledOnTouchOutside(false);

        base_dialog = new Dialog(this);
        base_dialog.setContentView(R.layout.private_dialog_base);
        base_dialog.setCanceledOnTouchOutside(false);

        Button base_yes = base_dialog.findViewById(R.id.base_yes);
        Button base_no = base_dialog.findViewById(R.id.base_no);
        dialog_message = base_dialog.findViewById(R.id.base_message);

        // The dialog is cancelled before goTo runs, so it is no longer showing when the user comes
        // back to this screen.
        base_yes.setOnClickListener(v -> {
            if (base_dialog.isShowing())
                base_dialog.cancel();
            goTo(link_go);
        });

        base_no.setOnClickListener(v -> base_dialog.cancel());

        // Starts the read right away so that the links are usually ready by the time a button is
        // pressed.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Runs only when base.isConnected reports a connection. Both callbacks close wait_dialog, so
     * it does not stay up once the read ends. On success all six fields are set together, and a
     * missing child makes requireNonNull throw. When the node is absent, the fields keep their old
     * values and base_data is shown.
     */
    private void loadData() {
        if (base.isConnected()) {
            wait_dialog.show();
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            // A single-value listener fires once and then detaches, so later changes in the
            // database are not seen until loadData runs again.
            reference.child(FIRE_INFORMATION).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        facebook = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_FACEBOOK).getValue()).toString();
                        twitter = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_TWITTER).getValue()).toString();
                        instagram = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_INSTAGRAM).getValue()).toString();
                        youtube = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_YOUTUBE).getValue()).toString();
                        privacy = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_PRIVACY).getValue()).toString();
                        mail = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_MAIL).getValue()).toString();
                    } else {
                        base.shortMessage(getString(R.string.base_data));
                    }
                    if (wait_dialog.isShowing()) {
                        wait_dialog.cancel();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (wait_dialog.isShowing()) {
                        wait_dialog.cancel();
                    }
                    base.longMessage(databaseError.getMessage());
                }
            });
        } else {
            base.longMessage(getString(R.string.base_net));
        }
    }

    /**
     * Opens url_search with ACTION_VIEW, which the system routes to a browser or a matching app.
     * Only facebook decides whether the data counts as loaded: if it is null or empty, no link
     * opens and a fresh load starts instead, whatever url_search is.
     */
    private void goTo(String url_search) {
        if (base.isConnected()) {
            if (facebook != null && !facebook.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url_search));
                startActivity(intent);
            } else {
                loadData();
            }
        } else {
            base.longMessage(getString(R.string.base_net));
        }
    }

    /**
     * Points link_go at this app's own store page built from the package name, e.g. package a.b
     * gives ...details?id=a.b, then asks for confirmation.
     */
    public void rateTheApp(View view) {
        if (base.isConnected()) {
            link_go = "https://play.google.com/store/apps/details?id=" + getPackageName();
            dialog_message.setText(R.string.dialog_rate);
            base_dialog.show();
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Resets link_go to the fixed developer page, because an earlier button may have replaced it.
     */
    public void moreApps(View view) {
        if (base.isConnected()) {
            link_go = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
            dialog_message.setText(R.string.dialog_more);
            base_dialog.show();
        } else {
            base.longMessage(getString(R.string.base_net));
        }
    }

    /**
     * Builds its own dialog on every call, so base_dialog's message and link_go are left
     * untouched. The yes button needs mail from loadData; without it a reload starts and the user
     * is asked to retry.
     */
    public void orderYourApp(View view) {
        if (base.isConnected()) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);

            TextView message = dialog.findViewById(R.id.base_message);
            Button base_yes = dialog.findViewById(R.id.base_yes);
            Button base_no = dialog.findViewById(R.id.base_no);

            message.setText(getString(R.string.dialog_email));

            dialog.show();

            base_yes.setOnClickListener(v -> {
                if (dialog.isShowing())
                    dialog.cancel();
                if (mail != null) {
                    String subject = getString(R.string.follow_order_want);
                    // The body is a fill-in form made from string resources, with blank lines and
                    // divider lines between sections, and it ends with the app name.
                    String body = getString(R.string.follow_order_app_0)
                            + "\n" + getString(R.string.follow_order_app_1)
                            + "\n" + getString(R.string.follow_order_app_2) + "\n\n"
                            + getString(R.string.follow_order_app_3) + "\n\n"
                            + getString(R.string.follow_order_app_4) + "\n\n"
                            + getString(R.string.follow_order_app_5) + "\n"
                            + getString(R.string.base_divider) + "\n"
                            + getString(R.string.follow_order_app_6) + "\n"
                            + getString(R.string.follow_order_app_7) + "\n\n"
                            + getString(R.string.follow_order_app_8) + "\n\n"
                            + getString(R.string.follow_order_app_9) + "\n\n"
                            + getString(R.string.base_divider) + "\n"
                            + getString(R.string.app_name) + "\n"
                            + getString(R.string.base_divider);
                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps;
                    // recipient, subject and body travel as extras.
                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    email.setData(Uri.parse("mailto:"));
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
                    email.putExtra(Intent.EXTRA_SUBJECT, subject);
                    email.putExtra(Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(email, getString(R.string.main_choose_mail)));
                } else {
                    loadData();
                    base.shortMessage(getString(R.string.follow_try));
                }
            });
            base_no.setOnClickListener(v -> {
                if (dialog.isShowing())
                    dialog.cancel();
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * The social handlers share this pattern: once a field is loaded it becomes link_go behind the
     * confirmation dialog, and while it is null loadData runs again and a retry message is shown.
     */
    public void facebook(View view) {
        if (facebook != null) {
            dialog_message.setText(R.string.dialog_social);
            link_go = facebook;
            base_dialog.show();
        } else {
            loadData();
            base.shortMessage(getString(R.string.follow_try));
        }
    }

    public void twitter(View view) {
        if (twitter != null) {
            dialog_message.setText(R.string.dialog_social);
            link_go = twitter;
            base_dialog.show();
        } else {
            loadData();
            base.shortMessage(getString(R.string.follow_try));
        }
    }

    public void instagram(View view) {
        if (instagram != null) {
            dialog_message.setText(R.string.dialog_social);
            link_go = instagram;
            base_dialog.show();
        } else {
            loadData();
            base.shortMessage(getString(R.string.follow_try));
        }
    }

    public void youtube(View view) {
        if (youtube != null) {
            dialog_message.setText(R.string.dialog_social);
            link_go = youtube;
            base_dialog.show();
        } else {
            loadData();
            base.shortMessage(getString(R.string.follow_try));
        }
    }

    /**
     * Same pattern as the social handlers, but with the privacy-specific dialog text.
     */
    public void privacy(View view) {
        if (privacy != null) {
            dialog_message.setText(R.string.dialog_privacy);
            link_go = privacy;
            base_dialog.show();
        } else {
            loadData();
            base.shortMessage(getString(R.string.follow_try));
        }
    }

    public void setBack(View view) {
        onBackPressed();
    }
}
