/*
 * Wraps a downloaded SQLite database file given by name and creates or migrates no schema, since
 * onCreate and onUpgrade do nothing. checkDataBase tests whether the file at the stored path opens
 * read-only. getAllDatabaseTables opens the database through DownloadedDbsManager, counts the
 * schema entries and, when the count is 17, returns a fixed list of expected table names.
 */
package co.tallato.gtfs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DownloadFileDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Static, so every instance shares it; each constructor call overwrites it with that helper's
     * name.
     */
    private static String DB_PATH = "";
    String dbName;
    boolean dbExists;
    private static final String TAG = "DownloadFileDatabaseHelper";

    /**
     * Constructor
     *
     * @param context to use to open or create the database
     * @param name    of the database file
     */
    public DownloadFileDatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
        DB_PATH = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Returns true only when the open succeeds. A SQLiteException leaves checkDB null and yields
     * false, and a successful handle is closed before returning.
     */
    public boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Synchronized per helper instance. The manager is initialized with this helper before the
     * database is opened and is closed at the end. The returned list is built from constants, not
     * from the names read.
     */
    public synchronized ArrayList<String> getAllDatabaseTables () {
        ArrayList<String> all_tables = new ArrayList<String>();
        int i = 0;
        DownloadedDbsManager.initializeInstance(this);
        SQLiteDatabase db = DownloadedDbsManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT tbl_name FROM main.sqlite_master", null);
        i = cursor.getColumnIndex("tbl_name");
        while (cursor.moveToNext()) {
            String tableName = cursor.getString(i);
            all_tables.add(tableName);
        }
        ArrayList<String> tables_needed = new ArrayList<String>();
        // sqlite_master also lists indexes, triggers and views, so this counts all schema rows,
        // not only tables; any other count returns an empty list.
        if (all_tables.size() == 17) {
            // add required tables only
            tables_needed.add("agency");
            tables_needed.add("agency_additional");
            tables_needed.add("feed_info");
            tables_needed.add("routes");
            tables_needed.add("stops");
            tables_needed.add("calendar");
            tables_needed.add("calendar_dates");
            tables_needed.add("shapes");
            tables_needed.add("trips");
            tables_needed.add("stop_times");
            tables_needed.add("stop_regions");
            tables_needed.add("regions");
            tables_needed.add("android_metadata");
            tables_needed.add("frequencies");
            tables_needed.add("transfers");
            tables_needed.add("fare_rules");
            tables_needed.add("fare_attributes");
        }
        cursor.close();
        DownloadedDbsManager.getInstance().closeDatabase();
        return tables_needed;
    }
}
