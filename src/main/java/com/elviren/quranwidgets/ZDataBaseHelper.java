/*
 * Installs a prebuilt SQLite database from the app's assets into the app's databases folder and
 * answers the widget's queries from it. Callers run createDatabase first: it reads the stored
 * file's version_number, deletes the file when DATABASE_VERSION is newer, and copies the asset in
 * whenever no file exists. Each query method opens the file directly, reads every row of its
 * result into a list, and closes the database before returning, so no connection is held between
 * calls. Both archive queries run the same statement, so position i in the name list and the page
 * lists refers to the same row.
 */
package com.elviren.quranwidgets;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

@SuppressWarnings({"ConstantConditions", "WeakerAccess"})
class ZDataBaseHelper extends SQLiteOpenHelper {

    // SQLite Database Version
    private static final int DATABASE_VERSION = 2;

    // logcat Tag
    private final static String HELPER_TAG = "HELPER_TAG";

    // SQLite Database Name
    private static final String DATABASE_NAME = "quran_database.db";

    // SQLite Database Path
    private static String DATABASE_PATH = null;

    // SQLite Database instance
    private SQLiteDatabase myDataBase;

    // Application Context
    private final Context myContext;

    ZDataBaseHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.myContext = context;
        // Static and reset by every constructor; with quran_database.db appended it gives the full
        // file path used by all file and open calls.
        DATABASE_PATH = context.getApplicationInfo().dataDir + "/databases/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a strictly newer version deletes the file; an equal or lower number leaves it, and
        // the deletion is what makes createDatabase copy a fresh asset.
        if (newVersion > oldVersion) {
            Log.v(HELPER_TAG, "Database version is higher than old.");
            db_delete();
        }
    }

    void createDatabase() throws IOException {

        if (isDatabaseExists()) {
            Log.v(HELPER_TAG, "Database exists");
            // getVersionNumber opens and closes the file itself, so myDataBase is already closed
            // here; onUpgrade never touches it.
            int oldVersion = getVersionNumber();
            onUpgrade(myDataBase, oldVersion, DATABASE_VERSION);
        }

        // If not exist then create database
        if (!isDatabaseExists()) {
            // Reached when no file existed or onUpgrade just deleted it; the helper creates an
            // empty database first and close releases it before copyDataBase overwrites the file.
            this.getReadableDatabase();
            try {
                this.close();
                copyDataBase();
            } catch (IOException e) {
                // A copy failure is rethrown as an Error, which callers' IOException handlers do
                // not catch.
                throw new Error("Error copying database");
            }
        }
    }

    boolean isDatabaseExists() {
        boolean status = false;
        try {
            String myPath = DATABASE_PATH + DATABASE_NAME;
            File database_file = new File(myPath);
            // Only presence is checked; any file at the path counts as the database, whatever it
            // holds.
            status = database_file.exists();
        } catch (SQLiteException e) {
            Log.v(HELPER_TAG, Objects.requireNonNull(e.getMessage()));
        }
        return status;
    }

    private void copyDataBase() throws IOException {
        // Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
        // Path to the just created empty db
        String outFileName = DATABASE_PATH + DATABASE_NAME;
        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        // transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // Each pass writes exactly the bytes read, so a final partial block of 300 bytes writes
        // 300, not 1024; a count of -1 at end of stream stops the loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    private void db_delete() {
        File file = new File(DATABASE_PATH + DATABASE_NAME);
        if (file.exists()) {
            if (file.delete())
                Log.v(HELPER_TAG, "Database Deleted");
        }
    }

    private void openDatabase() throws SQLException {
        // Opens the file directly at the fixed path, outside the helper's own open methods.
        myDataBase = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    private synchronized void closeDataBase() throws SQLException {
        if (myDataBase != null) myDataBase.close();
        // Also closes any database the helper itself opened, such as the one from
        // getReadableDatabase.
        super.close();
    }

    private int getVersionNumber() {
        openDatabase();
        String query = "Select version_number from All_Information";
        Cursor cursor = myDataBase.rawQuery(query, null);
        // Expects All_Information to hold at least one row; only the first row's version_number is
        // read.
        cursor.moveToFirst();
        int version_number = cursor.getInt(0);
        cursor.close();
        closeDataBase();
        return version_number;
    }

    ArrayList<String> getArchiveSuras() {
        openDatabase();
        ArrayList<String> all_suras = new ArrayList<>();
        String query = "Select * from archive";
        Cursor cursor = myDataBase.rawQuery(query, null);
        cursor.moveToFirst();
        // Walks every row in cursor order; an empty table gives an empty list.
        while (!cursor.isAfterLast()) {
            String sura_name = cursor.getString(cursor.getColumnIndex("sura_name"));
            all_suras.add(sura_name);
            cursor.moveToNext();
        }
        cursor.close();
        closeDataBase();
        return all_suras;
    }

    // for_what names an archive column, such as SQLITE_ARC_FIRST or SQLITE_ARC_LAST, and each
    // row's value is read as an int.
    ArrayList<Integer> getFromArchive(String for_what) {
        openDatabase();
        ArrayList<Integer> all_pages = new ArrayList<>();
        String query = "Select * from archive";
        Cursor cursor = myDataBase.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Integer page = cursor.getInt(cursor.getColumnIndex(for_what));
            all_pages.add(page);
            cursor.moveToNext();
        }
        cursor.close();
        closeDataBase();
        return all_pages;
    }

    ArrayList<String> getFullSura(int first_page, int last_page) {
        openDatabase();
        ArrayList<String> all_suras = new ArrayList<>();
        // Both bounds are inclusive: first 322 and last 331 select every row from page 322 through
        // page 331.
        String query = "Select * from quran where page_num >= '" + first_page + "' and page_num <= '" + last_page + "'";
        Cursor cursor = myDataBase.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String sura_name = cursor.getString(cursor.getColumnIndex("sura_name"));
            String sura_text = cursor.getString(cursor.getColumnIndex("page_text"));
            // Each entry is the sura name, a newline, then that row's page text.
            all_suras.add(sura_name + "\n" + sura_text);
            cursor.moveToNext();
        }
        cursor.close();
        closeDataBase();
        return all_suras;
    }
}
