// Stand-in for SQLCipher (net.sqlcipher): the served AAR's native libraries are built for Android and don't load on this JVM.
package net.sqlcipher.database

import android.content.Context

/**
 * Creates, upgrades and opens an SQLCipher database file. This stand-in opens it through the
 * platform's SQLiteOpenHelper; the passphrase is accepted and not used.
 */
abstract class SQLiteOpenHelper(context: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) {

    private val helper = object : android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
        override fun onCreate(db: android.database.sqlite.SQLiteDatabase) = this@SQLiteOpenHelper.onCreate(SQLiteDatabase(db))

        override fun onUpgrade(db: android.database.sqlite.SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            this@SQLiteOpenHelper.onUpgrade(SQLiteDatabase(db), oldVersion, newVersion)
    }

    abstract fun onCreate(db: SQLiteDatabase)

    abstract fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)

    @Synchronized
    fun getWritableDatabase(password: String?): SQLiteDatabase = SQLiteDatabase(helper.writableDatabase)

    @Synchronized
    fun getReadableDatabase(password: String?): SQLiteDatabase = SQLiteDatabase(helper.readableDatabase)
}
