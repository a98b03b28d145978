/*
 * Shows one text at a time from the list getFullSura returns for a first and a last value, and
 * lets the user step through it, copy it or share it. The caller must send EXTRA_PAGE_NUM,
 * EXTRA_PAGE_FIRST and EXTRA_PAGE_LAST; onCreate loads the list into suras and shows the entry at
 * index. nextSura and backSura move index by one, and copy and share both use the text currently
 * on screen.
 */
package com.elviren.quranwidgets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class ESuraActivity extends AppCompatActivity {

    public static final String EXTRA_PAGE_NUM = "num";
    public static final String EXTRA_PAGE_FIRST = "first";
    public static final String EXTRA_PAGE_LAST = "last";

    private ZBaseClass base;

    private TextView textSura;

    private ArrayList<String> suras;
    /**
     * Position in suras of the text on screen; the step methods keep it between 0 and suras.size()
     * - 1.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.e_sura_activity);

        // getExtras() is null when the intent has no extras, and requireNonNull then throws; a
        // missing key reads as 0.
        index = Objects.requireNonNull(getIntent().getExtras()).getInt(EXTRA_PAGE_NUM);
        int first = Objects.requireNonNull(getIntent().getExtras()).getInt(EXTRA_PAGE_FIRST);
        int last = Objects.requireNonNull(getIntent().getExtras()).getInt(EXTRA_PAGE_LAST);

        textSura = findViewById(R.id.sura_txt);

        base = new ZBaseClass(getApplicationContext());

        ZDataBaseHelper mydbhelper = new ZDataBaseHelper(getApplicationContext());

        try {
            mydbhelper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        suras = mydbhelper.getFullSura(first, last);

        // The range is treated as last - first + 1 entries and an index past it falls back to 0,
        // e.g. first 322 and last 331 allow indices 0 to 9, so index 12 shows entry 0.
        if (index <= last - first) {
            String text = suras.get(index);
            textSura.setText(text);
        } else {
            index = 0;
            String text = suras.get(index);
            textSura.setText(text);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Stops at the last entry and shows sura_end rather than wrapping around; backSura does the
     * same at entry 0.
     */
    public void nextSura(View view) {
        if (index < suras.size() - 1) {
            index++;
            String text = suras.get(index);
            textSura.setText(text);
        } else {
            base.longMessage(getString(R.string.sura_end));
        }
    }

    public void backSura(View view) {
        if (index != 0) {
            index--;
            String text = suras.get(index);
            textSura.setText(text);
        } else {
            base.longMessage(getString(R.string.sura_first));
        }
    }

    public void suraCopy(View view) {
        // Copying is allowed only when base.isConnected reports a connection, the same condition
        // as sharing.
        if (base.isConnected()) {
            // The copied text is the shown text, then a divider, two promo lines and this app's
            // store link built from the package name.
            String share = textSura.getText().toString()
                    + "\n\n" + getString(R.string.base_divider)
                    + "\n" + getString(R.string.main_share_text_1)
                    + "\n" + getString(R.string.main_share_text_2)
                    + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), share);
            clipboard.setPrimaryClip(clip);
            base.shortMessage(getString(R.string.sura_copy_done));
        } else {
            base.longMessage(getResources().getString(R.string.base_net));
        }
    }

    public void suraShare(View view) {
        if (base.isConnected()) {
            String share = textSura.getText().toString()
                    + "\n\n" + getString(R.string.base_divider)
                    + "\n" + getString(R.string.main_share_text_1)
                    + "\n" + getString(R.string.main_share_text_2)
                    + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
            // A plain-text ACTION_SEND wrapped in a chooser lets the user pick the target app
            // every time.
            Intent share_intent = new Intent(Intent.ACTION_SEND);
            share_intent.setType("text/plain");
            share_intent.putExtra(Intent.EXTRA_TEXT, share);
            startActivity(Intent.createChooser(share_intent, getString(R.string.main_share_by)));
        } else {
            base.longMessage(getResources().getString(R.string.base_net));
        }
    }

    public void suraExit(View view) {
        onBackPressed();
    }

}
