package com.elviren.quranwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Stack widget provider. A tap on an item comes back here as a WIDGET_STACK_ACTION broadcast and
 * opens ESuraActivity on the stored page range.
 */
public class WidgetQuranSentence extends AppWidgetProvider {

    public static final String WIDGET_STACK_ACTION = "StackAction";
    public static final String EXTRA_ITEM_POSITION = "extraItemPosition";

    private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                        int appWidgetId) {
        // Instruct the widget manager to update the widget
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_quran_sentence);

        // Here we setup the intent which points to the WidgetService which will
        // provide the views for this collection.
        Intent intent = new Intent(context, WidgetService.class);
        // The extra tells the service which widget instance it is serving.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // When intents are compared, the extras are ignored, so we need to embed the extras
        // into the data so that the extras will not be ignored.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_stack, intent);

        // The empty view is displayed when the collection has no items. It should be a sibling
        // of the collection view.
        views.setEmptyView(R.id.widget_stack, R.id.widget_stack_text);

        // Here we setup the a pending intent template. Individuals items of a collection
        // cannot setup their onClick listeners directly, so instead, any onClick listeners
        // on them will not fire, but these intents will be merged with the collection pending
        // intent and routed to the target intent meant for the collection.
        Intent template_intent = new Intent(context, WidgetQuranSentence.class);
        template_intent.setAction(WIDGET_STACK_ACTION);
        // Request code 0 and no flags give every widget instance the same template. Each item's
        // fill-in intent adds EXTRA_ITEM_POSITION and the widget's id.
        PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0, template_intent, 0);
        views.setPendingIntentTemplate(R.id.widget_stack, pending_intent);

        // Update the widget.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            WidgetQuranSentenceConfigureActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is read for every broadcast. The default 0 opens the first page of the range.
        int extra_item_position = intent.getIntExtra(EXTRA_ITEM_POSITION, 0);
        if (WIDGET_STACK_ACTION.equals(intent.getAction())) {
            // The range is taken from the tapped widget, whose id the item's fill-in intent adds.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // The keys are per widget, for example id 17 gives "WidgetFirst_17". Unset keys
            // default to 322 and 331.
            int first = context.getSharedPreferences(WidgetQuranSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE).getInt(WidgetQuranSentenceConfigureActivity.DATABASE_WIDGET_FIRST + appWidgetId, 322);
            int last = context.getSharedPreferences(WidgetQuranSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE).getInt(WidgetQuranSentenceConfigureActivity.DATABASE_WIDGET_LAST + appWidgetId, 331);
            if (WIDGET_STACK_ACTION.equals(intent.getAction())) {
                Intent  intent_e = new Intent();
                intent_e.setClassName("com.elviren.quranwidgets", "com.elviren.quranwidgets.ESuraActivity");
                // Starting an activity from a receiver context requires FLAG_ACTIVITY_NEW_TASK.
                intent_e.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_e.putExtra(ESuraActivity.EXTRA_PAGE_NUM, extra_item_position);
                intent_e.putExtra(ESuraActivity.EXTRA_PAGE_FIRST, first);
                intent_e.putExtra(ESuraActivity.EXTRA_PAGE_LAST, last);
                context.startActivity(intent_e);
            }
        }
        // The base class routes the standard widget broadcasts to onUpdate and onDeleted. The
        // custom action also passes through it.
        super.onReceive(context, intent);
    }
}
