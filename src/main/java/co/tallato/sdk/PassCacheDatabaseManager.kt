package co.tallato.sdk

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import co.tallato.sdk.Api.JsonResponse

/**
 * The passes kept on this device (those saved to it), in a database that holds each pass's JSON,
 * so they can be shown and used offline. It also reads the passes of a passes call's answer.
 */
class PassCacheDatabaseManager private constructor(private val context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE passes (uuid TEXT PRIMARY KEY, json TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version 1 is the only one.
    }

    /**
     * The passes of the answer's data.passes; when data.pagination has a next page, each pass
     * says so (isNextPageAvailable).
     */
    fun parseJsonResponse(response: JsonResponse): Passes {
        val data = response.json.optJSONObject("data")
        val array = data?.optJSONArray("passes")
        val pagination = data?.optJSONObject("pagination")
        val hasNext = pagination != null && !pagination.isNull("next")
        val passes = (0 until (array?.length() ?: 0)).map { i ->
            Pass.fromJson(array!!.getJSONObject(i).toString()).apply { setNextPageAvailable(hasNext) }
        }
        return Passes(passes)
    }

    /** The passes of the answer replace all the saved ones. */
    @Synchronized
    fun parseJsonResponseAndSaveWithDBClear(response: JsonResponse): Passes {
        val passes = parseJsonResponse(response)
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete(TABLE, null, null)
            passes.passes.orEmpty().forEach { db.insert(TABLE, null, values(it)) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return passes
    }

    /** Saves the passes given, replacing the saved ones of the same uuid. */
    @Synchronized
    fun savePasses(passes: List<Pass>) {
        passes.forEach { writableDatabase.insertWithOnConflict(TABLE, null, values(it), SQLiteDatabase.CONFLICT_REPLACE) }
    }

    /** Replaces the saved passes of these uuids; passes not saved here stay unsaved. */
    @Synchronized
    fun updatePasses(passes: List<Pass>) {
        passes.forEach { writableDatabase.update(TABLE, values(it), "uuid = ?", arrayOf(it.uuid)) }
    }

    @Synchronized
    fun deletePass(uuid: String) {
        writableDatabase.delete(TABLE, "uuid = ?", arrayOf(uuid))
    }

    @Synchronized
    fun getPasses(): List<Pass> = readableDatabase.query(TABLE, arrayOf("json"), null, null, null, null, "rowid").use { cursor ->
        generateSequence { if (cursor.moveToNext()) Pass.fromJson(cursor.getString(0)) else null }.toList()
    }

    private fun values(pass: Pass) = ContentValues().apply {
        put("uuid", pass.uuid)
        put("json", pass.toJson())
    }

    companion object {
        private const val DATABASE_NAME = "passes.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE = "passes"

        private var instance: PassCacheDatabaseManager? = null

        @JvmStatic
        fun getInstance(context: Context): PassCacheDatabaseManager = synchronized(this) {
            // One database a process; a new application (as each test has) opens its own.
            instance?.takeIf { it.context == context.applicationContext }
                ?: PassCacheDatabaseManager(context.applicationContext).also { instance = it }
        }
    }
}
