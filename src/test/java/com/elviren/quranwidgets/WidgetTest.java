/*
 * The configure activity stores a widget's page range in the QuranWidget preferences under
 * WidgetFirst_ and WidgetLast_ plus the widget id. The widget update gives the stack its click
 * template, and the service's factory turns the stored range into one item per page. A tapped item
 * opens the reader with the tapped page index and the range, and deleting a widget removes its
 * keys. Each test creates its widgets through the manager's shadow, so the ids are fresh.
 */
package com.elviren.quranwidgets;

import static com.elviren.quranwidgets.MainScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.StackView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Widget setup and the widget, with Robolectric as the home screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private final SharedPreferences prefs = context.getSharedPreferences("QuranWidget", Context.MODE_PRIVATE);

    private RemoteViewsService.RemoteViewsFactory factory(int id) {
        // The factory takes the widget id from this extra, so each call builds a factory for that
        // widget's current stored range.
        return Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    private StackView stack(int id) {
        // getViewFor returns the widget view as the provider last updated it, so the stack's tag
        // and empty view reflect that update.
        return shadowOf(manager).getViewFor(id).findViewById(R.id.widget_stack);
    }

    @Test
    public void setupStoresTheChosenSurasRangeAndReturnsOk() {
        int id = shadowOf(manager).createWidget(WidgetQuranSentence.class, R.layout.widget_quran_sentence);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetQuranSentenceConfigureActivity activity = Robolectric.buildActivity(WidgetQuranSentenceConfigureActivity.class, intent).setup().get();
        Spinner suras = activity.findViewById(R.id.widget_spinner_tables);
        assertEquals(114, suras.getCount());
        // Position 17 gives pages 293 to 304.
        suras.setSelection(17);
        activity.configDone(null);
        assertEquals(293, prefs.getInt("WidgetFirst_" + id, 0));
        assertEquals(304, prefs.getInt("WidgetLast_" + id, 0));
        // The configure step also updates the widget, leaving a PendingIntent as the stack's tag;
        // this is how a RemoteViews click template shows up on the applied view.
        assertTrue(stack(id).getTag() instanceof PendingIntent);
        // The host keeps the widget only on RESULT_OK with the same widget id sent back.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setupWithoutAWidgetIdFinishesCancelled() {
        // Without an EXTRA_APPWIDGET_ID extra, the activity finishes at once with RESULT_CANCELED.
        WidgetQuranSentenceConfigureActivity activity = Robolectric.buildActivity(WidgetQuranSentenceConfigureActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void updateBindsTheStackAndTheFactoryGivesOneItemPerPage() {
        int id = shadowOf(manager).createWidget(WidgetQuranSentence.class, R.layout.widget_quran_sentence);
        StackView stack = stack(id);
        assertTrue(stack.getTag() instanceof PendingIntent);
        // The empty view is the stack's text view, which is shown when the factory has no items.
        assertEquals(R.id.widget_stack_text, stack.getEmptyView().getId());
        RemoteViewsService.RemoteViewsFactory pages = factory(id);
        // With no range stored for the new widget, the factory uses 322 to 331, which is ten
        // pages, and its first item is the first page of that range.
        assertEquals(10, pages.getCount());
        TextView first = (TextView) pages.getViewAt(0).apply(context, new FrameLayout(context));
        assertTrue(first.getText().toString().startsWith("الأنبياء\nٱقۡتَرَبَ "));
        // A stored range of page 1 to 1 gives one item.
        prefs.edit().putInt("WidgetFirst_" + id, 1).putInt("WidgetLast_" + id, 1).apply();
        assertEquals(1, factory(id).getCount());
    }

    @Test
    public void tappingAnItemOpensTheReaderAtThatPageOfThatWidgetsSura() {
        int[] ids = shadowOf(manager).createWidgets(WidgetQuranSentence.class, R.layout.widget_quran_sentence, 2);
        prefs.edit().putInt("WidgetFirst_" + ids[0], 293).putInt("WidgetLast_" + ids[0], 304).apply();
        RemoteViewsService.RemoteViewsFactory pages = factory(ids[0]);
        StackView stack = stack(ids[0]);
        // The home screen's part: the stack shows the factory's items as a widget host does.
        stack.setAdapter(new BaseAdapter() {
            public int getCount() { return pages.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return pages.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews item = pages.getViewAt(position);
                // The flag marks the item as a collection child, so its fill-in intent merges with
                // the stack's template instead of acting on its own.
                item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                FrameLayout frame = new FrameLayout(context);
                frame.addView(item.apply(context, frame));
                return frame;
            }
        });
        stack.setDisplayedChild(2);
        // Clicking position 2 fills the template with that item's extras; the reader then gets
        // index 2 together with this widget's range, 293 to 304.
        stack.performItemClick(stack.getSelectedView(), 2, 2);
        // The resulting start is posted, so idle runs it before the intent is read from the
        // application.
        idle();
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ESuraActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, reader.getIntExtra(ESuraActivity.EXTRA_PAGE_NUM, -1));
        assertEquals(293, reader.getIntExtra(ESuraActivity.EXTRA_PAGE_FIRST, -1));
        assertEquals(304, reader.getIntExtra(ESuraActivity.EXTRA_PAGE_LAST, -1));
    }

    @Test
    public void deletingAWidgetRemovesItsRange() {
        // Widget 7 has both keys and widget 8 has one, so the test can check that deleting 7
        // removes only 7's keys.
        prefs.edit().putInt("WidgetFirst_7", 293).putInt("WidgetLast_7", 304).putInt("WidgetFirst_8", 1).apply();
        // The broadcast is addressed to the provider, and its delete handling runs once the looper
        // idles.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(context, WidgetQuranSentence.class)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        idle();
        assertFalse(prefs.contains("WidgetFirst_7"));
        assertFalse(prefs.contains("WidgetLast_7"));
        assertTrue(prefs.contains("WidgetFirst_8"));
    }
}
