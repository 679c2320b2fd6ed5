package co.tallato.data.data_store.local;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import rx.functions.Func1;

/**
 * Base of the stores that keep their data in an SQLCipher database. open() asks the subclass for
 * the database (onOpenRequested sets db) when none is open; close() closes it.
 */
public abstract class SQLCipherLocalStore {
    protected final Context context;
    protected SQLiteDatabase db;

    public SQLCipherLocalStore(Context context) {
        this.context = context;
    }

    /** Sets db to the store's open database. */
    protected abstract void onOpenRequested();

    /** Empties the store. */
    public abstract void deleteAll();

    public void open() {
        if (db == null || !db.isOpen()) {
            onOpenRequested();
        }
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }

    protected SQLiteDatabase getDatabase() {
        return db;
    }

    protected void setDatabase(SQLiteDatabase database) {
        db = database;
    }

    /** Every row of the cursor through the mapper, in order; the cursor is closed after. */
    public static <T> List<T> mapToList(Cursor cursor, Func1<Cursor, T> mapper) {
        List<T> items = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                items.add(mapper.call(cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** The first row of the cursor through the mapper, or null when it has none; the cursor is closed after. */
    public static <T> T mapToOne(Cursor cursor, Func1<Cursor, T> mapper) {
        try {
            return cursor.moveToFirst() ? mapper.call(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
