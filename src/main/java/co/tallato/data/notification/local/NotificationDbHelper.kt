/*
 * An SQLCipher open helper for notifications.db: construction loads the native libraries, the
 * table is made when the file is first opened, and getSafeDb supplies the device osi as the
 * passphrase.
 */
package co.tallato.data.notification.local

import android.content.Context
import co.tallato.sdk.TallatoSDK
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteOpenHelper

/**
 * The encrypted database of the notification cache (table CachedNotifications), keyed with this
 * installation's identifier.
 */
class NotificationDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * SQLCipher's native libraries must be loaded before any database opens, so this runs when the
     * helper is built.
     */
    init {
        SQLiteDatabase.loadLibs(context)
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Dates and times are kept as text; show_in_tiles and read are kept as integers.
        db.execSQL("CREATE TABLE CachedNotifications (id TEXT, type TEXT, title TEXT, teaser TEXT, link TEXT, body TEXT, " +
                "show_in_tiles INTEGER, sender_uuid TEXT, recipient_uuid TEXT, time_created TEXT, time_modified TEXT, " +
                "start_date TEXT, end_date TEXT, read INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version 1 is the only one.
    }

    /**
     * writable chooses getWritableDatabase over getReadableDatabase; both take the same passphrase
     * that the file was made with.
     */
    fun getSafeDb(writable: Boolean): SQLiteDatabase {
        val passphrase = TallatoSDK.SDKUtility.getDeviceOsi()
        return if (writable) getWritableDatabase(passphrase) else getReadableDatabase(passphrase)
    }

    companion object {
        private const val DATABASE_NAME = "notifications.db"
        /**
         * Raising this calls onUpgrade, which does nothing.
         */
        private const val DATABASE_VERSION = 1
    }
}
