package com.elviren.quranwidgets;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;
import android.widget.Spinner;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Configuration screen shown when a widget is placed. The user picks an archived sura, and that
 * sura's page range is stored under this widget's id.
 */
public class WidgetQuranSentenceConfigureActivity extends Activity {

    public static final String DATABASE_WIDGET_BASE = "QuranWidget";
    public static final String DATABASE_WIDGET_FIRST = "WidgetFirst_";
    /**
     * Keys are the prefix plus the widget id, so "WidgetFirst_" with id 7 gives "WidgetFirst_7".
     */
    public static final String DATABASE_WIDGET_LAST = "WidgetLast_";

    /**
     * Column names in the archive table, passed to ZDataBaseHelper.getFromArchive.
     */
    public static final String SQLITE_ARC_FIRST = "first_page";
    public static final String SQLITE_ARC_LAST = "last_page";

    private Spinner spinner_tables;
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private ArrayList<Integer> firsts, lasts;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.widget_quran_sentence_configure);
        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Make sure the Activity got the ID. If not, finish() the Activity.
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // A cancelled result is set first, so leaving without pressing done tells the host not to
        // add the widget.
        setResult(RESULT_CANCELED, result);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) finish();
        // Get the sura spinner reference
        spinner_tables = findViewById(R.id.widget_spinner_tables);
        ZDataBaseHelper myDataBaseHelper = new ZDataBaseHelper(getApplicationContext());
        // To populate the spinner items
        try {
            // Copies the bundled database on first run, so this must come before any query below.
            myDataBaseHelper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayList<String> all_tables = myDataBaseHelper.getArchiveSuras();
        // The spinner labels, firsts and lasts all come from the same archive query, so one
        // spinner position indexes all three lists.
        firsts = myDataBaseHelper.getFromArchive(SQLITE_ARC_FIRST);
        lasts = myDataBaseHelper.getFromArchive(SQLITE_ARC_LAST);
        ArrayAdapter<String> all_tables_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, all_tables);
        spinner_tables.setAdapter(all_tables_adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    // Remove the stored page range of this widget from the SharedPreferences
    static void deleteTitlePref(Context context, int appWidgetId) {
        // Removes both keys for the id so that no half of a range is left behind.
        SharedPreferences.Editor prefs = context.getSharedPreferences(DATABASE_WIDGET_BASE, Context.MODE_PRIVATE).edit();
        prefs.remove(DATABASE_WIDGET_FIRST + appWidgetId);
        prefs.remove(DATABASE_WIDGET_LAST + appWidgetId);
        prefs.apply();
    }

    public void configDone(View view) {
        // When the button is clicked, save the page range of the selected sura
        int archive_row = spinner_tables.getSelectedItemPosition();
        // The selected position is used directly as an index into firsts and lasts.
        int first_page = firsts.get(archive_row);
        int last_page = lasts.get(archive_row);
        // Store the pages locally
        SharedPreferences.Editor prefs = getSharedPreferences(DATABASE_WIDGET_BASE, Context.MODE_PRIVATE).edit();
        prefs.putInt(DATABASE_WIDGET_FIRST + appWidgetId, first_page);
        prefs.putInt(DATABASE_WIDGET_LAST + appWidgetId, last_page);
        prefs.apply();

        // It is the responsibility of the configuration activity to update the app widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.widget_quran_sentence);

        // Set up the intent that starts the WidgetService, which will provide the views for this collection.
        Intent intent = new Intent(this, WidgetService.class);
        // Add the app widget ID to the intent extras.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Turning the intent into its own data URI makes intents for different widget ids unequal,
        // so each widget gets its own factory and its own page range.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // Clicks on the stack items are broadcast to the widget provider
        Intent clickIntentTemplate = new Intent(this, WidgetQuranSentence.class);
        // This action marks the broadcast as a stack click. Each item adds its position through a
        // fill-in intent.
        clickIntentTemplate.setAction(WidgetQuranSentence.WIDGET_STACK_ACTION);
        PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(this, 0, clickIntentTemplate, 0);
        views.setPendingIntentTemplate(R.id.widget_stack, clickPendingIntentTemplate);
        views.setRemoteAdapter(R.id.widget_stack, intent);
        // Shown while the factory returns no items.
        views.setEmptyView(R.id.widget_stack, R.id.widget_stack_text);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The host expects the same id back with RESULT_OK before it adds the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
