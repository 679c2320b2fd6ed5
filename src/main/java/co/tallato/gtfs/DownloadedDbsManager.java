package co.tallato.gtfs;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one open connection to a downloaded GTFS database between its users: the database opens
 * with the first openDatabase() and closes when the last user calls closeDatabase().
 */
public class DownloadedDbsManager {
    private static DownloadedDbsManager instance;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCounter;

    private DownloadedDbsManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Takes the given helper unless a connection of the current one is still open.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null || instance.openCounter == 0) {
            instance = new DownloadedDbsManager(helper);
        }
    }

    public static synchronized DownloadedDbsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DownloadedDbsManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCounter++ == 0) {
            database = helper.getReadableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (--openCounter == 0) {
            database.close();
        }
    }
}
