package co.tallato.sdk

import android.content.ContentValues
import android.content.Context
import co.tallato.sdk.model.common.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteOpenHelper

/**
 * The signed-in user's profile kept on the device, in an encrypted database keyed with this
 * installation's identifier. Sign-in and refreshes store it, logout deletes it.
 */
class UserInfoDatabaseManager private constructor(private val application: Context) {

    private val helper = object : SQLiteOpenHelper(application, DATABASE_NAME, null, DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE UserInfo (user TEXT)")

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Version 1 is the only one.
        }
    }

    init {
        SQLiteDatabase.loadLibs(application)
    }

    private fun database() = helper.getWritableDatabase(TallatoSDK.SDKUtility.getDeviceOsi())

    fun getUserFromDB(): User? = database().rawQuery("SELECT user FROM UserInfo", null).use { cursor ->
        if (cursor.moveToFirst()) TallatoSDK.getGson().fromJson(cursor.getString(0), User::class.java) else null
    }

    /** Stores the user in the background of the scope. */
    fun saveUser(user: User, scope: CoroutineScope) {
        scope.launch(Dispatchers.IO) { saveUser(user) }
    }

    @Synchronized
    fun saveUser(user: User) {
        val db = database()
        db.beginTransaction()
        try {
            db.delete("UserInfo", null, null)
            if (db.insert("UserInfo", null, ContentValues().apply { put("user", TallatoSDK.getGson().toJson(user)) }) != -1L) {
                db.setTransactionSuccessful()
            }
        } finally {
            db.endTransaction()
        }
    }

    @Synchronized
    fun deleteUser() {
        database().delete("UserInfo", null, null)
    }

    companion object {
        private const val DATABASE_NAME = "user_info.db"
        private const val DATABASE_VERSION = 1
        private var instance: UserInfoDatabaseManager? = null

        /** The manager of the application the context belongs to. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): UserInfoDatabaseManager {
            val application = context!!.applicationContext
            return instance?.takeIf { it.application === application }
                ?: UserInfoDatabaseManager(application).also { instance = it }
        }
    }
}
