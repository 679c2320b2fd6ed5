// Stand-in for SQLCipher (net.sqlcipher): the served AAR's native libraries are built for Android and don't load on this JVM.
package net.sqlcipher.database

import android.content.ContentValues
import android.content.Context
import android.database.CursorWrapper
import net.sqlcipher.Cursor

/**
 * An SQLCipher database. This stand-in keeps the data in an ordinary (unencrypted) platform
 * SQLite database; the passphrase it was opened with is not used.
 */
class SQLiteDatabase internal constructor(private val database: android.database.sqlite.SQLiteDatabase) {

    /** Creates the cursors of this database's queries. */
    interface CursorFactory

    fun rawQuery(sql: String, selectionArgs: Array<String?>?): Cursor = PlatformCursor(database.rawQuery(sql, selectionArgs))

    fun insert(table: String, nullColumnHack: String?, values: ContentValues): Long = database.insert(table, nullColumnHack, values)

    fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<String?>?): Int =
        database.update(table, values, whereClause, whereArgs)

    fun delete(table: String, whereClause: String?, whereArgs: Array<String?>?): Int = database.delete(table, whereClause, whereArgs)

    fun execSQL(sql: String) = database.execSQL(sql)

    fun beginTransaction() = database.beginTransaction()

    fun setTransactionSuccessful() = database.setTransactionSuccessful()

    fun endTransaction() = database.endTransaction()

    fun isOpen(): Boolean = database.isOpen

    fun close() = database.close()

    private class PlatformCursor(cursor: android.database.Cursor) : CursorWrapper(cursor), Cursor

    companion object {
        /** Loads SQLCipher's native libraries; this stand-in has none to load. */
        @JvmStatic
        fun loadLibs(context: Context) {
        }
    }
}
