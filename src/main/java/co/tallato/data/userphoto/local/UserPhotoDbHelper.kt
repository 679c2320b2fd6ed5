package co.tallato.data.userphoto.local

import android.content.Context
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteOpenHelper

/**
 * The encrypted database of the cached account photo (table CachedUserPhoto), keyed with the
 * signed-in session's token.
 */
class UserPhotoDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    init {
        SQLiteDatabase.loadLibs(context)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE CachedUserPhoto (uuid TEXT, data TEXT, time_created TEXT, status TEXT, time_reviewed TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version 1 is the only one.
    }

    fun getSafeDB(writable: Boolean, token: String?): SQLiteDatabase =
        if (writable) getWritableDatabase(token) else getReadableDatabase(token)

    companion object {
        private const val DATABASE_NAME = "user_photo.db"
        private const val DATABASE_VERSION = 1
    }
}
