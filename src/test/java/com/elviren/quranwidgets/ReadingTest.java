/*
 * Tests the bundled database helper, the sura list and the page reader, all reading the database
 * that ships with the app. Reading screens are built through read, which passes a page index plus
 * the first and last page numbers of a range as extras. The reader then shows one page at a time
 * within that range. The helpers toast and offline come from MainScreenTest.
 */
package com.elviren.quranwidgets;

import static com.elviren.quranwidgets.MainScreenTest.offline;
import static com.elviren.quranwidgets.MainScreenTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The sura list, reading and the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ESuraActivity read(int num, int first, int last) {
        Intent intent = new Intent(context, ESuraActivity.class).putExtra(ESuraActivity.EXTRA_PAGE_NUM, num)
                .putExtra(ESuraActivity.EXTRA_PAGE_FIRST, first).putExtra(ESuraActivity.EXTRA_PAGE_LAST, last);
        return Robolectric.buildActivity(ESuraActivity.class, intent).setup().get();
    }

    private static String text(ESuraActivity activity) {
        return ((TextView) activity.findViewById(R.id.sura_txt)).getText().toString();
    }

    @Test
    public void firstUseCopiesTheDatabaseAndAnOlderCopyIsReplaced() throws Exception {
        // The helper copies the bundled file into the app's databases directory on first use.
        File file = new File(context.getApplicationInfo().dataDir, "databases/quran_database.db");
        ZDataBaseHelper helper = new ZDataBaseHelper(context);
        helper.createDatabase();
        assertTrue(file.exists());
        // The full copy holds 114 rows in archive and 604 pages across the whole range 1 to 604.
        assertEquals(114, helper.getArchiveSuras().size());
        assertEquals(604, helper.getFullSura(1, 604).size());

        SQLiteDatabase copy = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Cutting archive to one row and calling createDatabase again shows that an existing copy
        // of the same version is kept, not copied over.
        copy.execSQL("DELETE FROM archive WHERE rowid > ?", new Object[]{1});
        copy.close();
        helper.createDatabase();
        assertEquals(1, helper.getArchiveSuras().size());

        copy = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Setting version_number to 1 makes the copy look older, so the next createDatabase
        // replaces it and all 114 rows are back.
        copy.execSQL("UPDATE All_Information SET version_number = ?", new Object[]{1});
        copy.close();
        helper.createDatabase();
        assertEquals(114, helper.getArchiveSuras().size());
    }

    @Test
    public void theSuraListOpensTheChosenSuraOnItsFirstPage() {
        DViewActivity list = Robolectric.buildActivity(DViewActivity.class).setup().get();
        Spinner suras = list.findViewById(R.id.view_spinner_tables);
        assertEquals(114, suras.getCount());
        assertEquals("البقرة", suras.getItemAtPosition(1));
        // Choosing position 1 and pressing done starts the reader for that sura on its first page,
        // so stepping back from there toasts sura_first.
        suras.setSelection(1);
        list.viewDone(null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ESuraActivity.class.getName(), intent.getComponent().getClassName());
        ESuraActivity reader = Robolectric.buildActivity(ESuraActivity.class, intent).setup().get();
        assertTrue(text(reader).startsWith("البقرة\nالٓمٓ "));
        reader.backSura(null);
        assertEquals(reader.getString(R.string.sura_first), toast());
        list.viewBack(null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void readingStepsThroughTheRangeAndStopsAtItsEnds() {
        // The range 322 to 331 is ten pages, indexed 0 to 9: nine steps forward reach the last
        // page, a tenth toasts sura_end, and nine steps back return to the first page.
        ESuraActivity reader = read(0, 322, 331);
        String first = text(reader);
        assertTrue(first.startsWith("الأنبياء\nٱقۡتَرَبَ "));
        for (int i = 0; i < 9; i++) reader.nextSura(null);
        assertTrue(text(reader).startsWith("الأنبياء\n"));
        assertTrue(text(reader).endsWith("عَلَىٰ مَا تَصِفُونَ"));
        reader.nextSura(null);
        assertEquals(reader.getString(R.string.sura_end), toast());
        for (int i = 0; i < 9; i++) reader.backSura(null);
        assertEquals(first, text(reader));
        // An index past the range, here 12 against ten pages, opens on the first page instead.
        assertEquals(first, text(read(12, 322, 331)));
        reader.suraExit(null);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void copyAndShareCarryThePageAndTheStoreLinkAndNeedANetwork() {
        ESuraActivity reader = read(3, 322, 331);
        // Copy and share both carry the page text, a blank line, the divider, the two share lines
        // and the store link for this package, each on its own line.
        String shared = text(reader) + "\n\n" + reader.getString(R.string.base_divider)
                + "\n" + reader.getString(R.string.main_share_text_1) + "\n" + reader.getString(R.string.main_share_text_2)
                + "\nhttps://play.google.com/store/apps/details?id=com.elviren.quranwidgets";
        reader.suraCopy(null);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(reader.getString(R.string.sura_copy_done), toast());
        reader.suraShare(null);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT));
        // Offline, copying toasts base_net instead.
        offline();
        reader.suraCopy(null);
        assertEquals(reader.getString(R.string.base_net), toast());
    }
}
