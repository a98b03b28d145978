/*
 * Lets the user pick a sura from the archive table of the app's SQLite database and opens
 * ESuraActivity on its range. onCreate loads the names for the spinner along with matching lists
 * of first and last values. viewDone maps the selected spinner position into those lists and sends
 * the range as extras.
 */
package com.elviren.quranwidgets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;

public class DViewActivity extends AppCompatActivity {

    private Spinner spinner_tables;
    private ArrayList<Integer> firsts, lasts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.d_view_activity);

        spinner_tables = findViewById(R.id.view_spinner_tables);

        ZDataBaseHelper mydbhelper = new ZDataBaseHelper(getApplicationContext());

        try {
            // Prepares the database before any query; on IOException the stack trace is printed
            // and the queries below still run.
            mydbhelper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ArrayList<String> names = mydbhelper.getArchiveSuras();
        // firsts and lasts are read by spinner position, so both must have the same order and
        // length as names.
        firsts = mydbhelper.getFromArchive(WidgetQuranSentenceConfigureActivity.SQLITE_ARC_FIRST);
        lasts = mydbhelper.getFromArchive(WidgetQuranSentenceConfigureActivity.SQLITE_ARC_LAST);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        spinner_tables.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void viewDone(View view) {
        int pos = spinner_tables.getSelectedItemPosition();
        Intent intent = new Intent(DViewActivity.this, ESuraActivity.class);
        // ESuraActivity reads this value as an index within the range, so 0 opens the sura's first
        // page.
        intent.putExtra(ESuraActivity.EXTRA_PAGE_NUM, 0);
        intent.putExtra(ESuraActivity.EXTRA_PAGE_FIRST, firsts.get(pos));
        intent.putExtra(ESuraActivity.EXTRA_PAGE_LAST, lasts.get(pos));
        startActivity(intent);
    }

    /**
     * Leaves this screen the same way the system Back action does.
     */
    public void viewBack(View view) {
        onBackPressed();
    }
}
