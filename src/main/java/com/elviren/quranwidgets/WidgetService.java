/*
 * Supplies the rows of a widget's stack view: for each request the service builds a factory for
 * the widget id carried in the intent. The factory reads that widget's first and last page from
 * the shared preferences written by the configure screen, loads every page in that range once in
 * its constructor, and serves each page as one text item. Each item's click fills in its position
 * and the widget id. The list is final and filled only in the constructor, and onDataSetChanged is
 * empty, so a changed range is picked up only by a newly built factory.
 */
package com.elviren.quranwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.IOException;
import java.util.ArrayList;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new widget_factory(this.getApplicationContext(), intent);
    }

    static class widget_factory implements RemoteViewsService.RemoteViewsFactory {
        private final Context context;
        private final ArrayList<String> sura_pages;
        private final int appWidgetId;

        widget_factory(Context context, Intent intent) {
            this.context = context;
            // Without an id extra the invalid id is used, and it also goes into the preference
            // keys below.
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Getting the values from shared preferences
            int first_page = context.getSharedPreferences(WidgetQuranSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE).getInt(WidgetQuranSentenceConfigureActivity.DATABASE_WIDGET_FIRST + appWidgetId, 322);
            // When no range is stored for this widget, the fixed pages 322 to 331 are used
            // instead.
            int last_page = context.getSharedPreferences(WidgetQuranSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE).getInt(WidgetQuranSentenceConfigureActivity.DATABASE_WIDGET_LAST + appWidgetId, 331);
            ZDataBaseHelper myDbHelper = new ZDataBaseHelper(context);
            // Database preparing
            try {
                // Makes sure the database file is present and of the current version before it is
                // queried.
                myDbHelper.createDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Creating arraylist from the database
            sura_pages = myDbHelper.getFullSura(first_page, last_page);
        }

        @Override
        public int getCount() {
            // One item per row in the page range; zero items lets the stack fall back to its empty
            // view.
            return sura_pages.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            String sura_page = sura_pages.get(position);

            // Return an item showing the sura name and page text
            RemoteViews listItem = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            listItem.setTextViewText(R.id.widget_item_text, sura_page);

            Intent fillInIntent = new Intent();
            // Merged into the "StackAction" template set by the configure screen. The receiver
            // reads this position under the "extraItemPosition" key, and the widget's id.
            fillInIntent.putExtra(WidgetQuranSentence.EXTRA_ITEM_POSITION, position);
            fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Only the text view is clickable; the host merges this intent into the stack's
            // pending intent template.
            listItem.setOnClickFillInIntent(R.id.widget_item_text, fillInIntent);
            return listItem;
        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, which stays stable because the list never changes
            // after construction.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onDataSetChanged() {

        }
    }
}
