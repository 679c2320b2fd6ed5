/*
 * Keeps one cached user photo in an encrypted SQLCipher table and reads it back as a UserPhoto.
 * Reads build a SELECT over the shared `columns` list and convert the result with `cursorMapper`
 * through `SQLCipherLocalStore.mapToOne`. Saving works in three steps under a lock: it empties the
 * table, writes the new row, then returns the table's contents through the no-argument
 * `getUserPhoto`. `onOpenRequested` supplies the `db` handle from `dbHelper`, opened with the SDK
 * auth token, and every database step calls `open()` first.
 */
package co.tallato.data.userphoto.local

import android.app.Application
import android.content.ContentValues
import android.text.TextUtils

import co.tallato.data.data_store.local.SQLCipherLocalStore
import co.tallato.domain.interactor.userphoto.UserPhotoResponse
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.userphoto.UserPhoto
import co.tallato.sdk.TallatoSDK

import net.sqlcipher.Cursor

import rx.Observable
import rx.functions.Func1

import timber.log.Timber

/**
 * Local store for the cached user photo.
 */
class UserPhotoLocalEntityStoreImpl(application: Application, private val dbHelper: UserPhotoDbHelper) :
    SQLCipherLocalStore(application.applicationContext), UserPhotoLocalEntityStore {

    private val COLUMN_UUID = "uuid"
    private val COLUMN_IMAGEDATA = "data"
    private val COLUMN_TIME_CREATED = "time_created"
    private val COLUMN_STATUS = "status"
    private val COLUMN_TIME_REVIEWED = "time_reviewed"

    private val TABLE = "CachedUserPhoto"

    /**
     * Wraps `mapCursorToUserPhoto` so that `mapToOne` can turn a cursor row into a UserPhoto.
     */
    private val cursorMapper = Func1<Cursor, UserPhoto> {
        mapCursorToUserPhoto(it)
    }

    /**
     * Both SELECT statements use this list. Values are read back by column name, not by position,
     * so the order of the list does not affect the mapping.
     */
    private val columns = arrayOf(COLUMN_UUID,
                                  COLUMN_IMAGEDATA,
                                  COLUMN_TIME_CREATED,
                                  COLUMN_STATUS,
                                  COLUMN_TIME_REVIEWED)
    /**
     * This method returns an optional user photo object given its uuid
     * @param userPhotoUuid
     * @return Optional [UserPhoto]
     */
    private fun getUserPhoto(userPhotoUuid: String): Observable<UserPhoto?> {
        val stmt = String.format("SELECT %s FROM %s WHERE %s LIKE ?", TextUtils.join(",", columns), TABLE, COLUMN_UUID)
        // The query runs only when the Observable is subscribed, and `open()` is called inside
        // that deferred work.
        return Observable.fromCallable {
            open()
            SQLCipherLocalStore.mapToOne(this.db.rawQuery(stmt, arrayOf(userPhotoUuid)), cursorMapper)
        }
    }

    private fun getUserPhotoSync(userPhotoUuid: String): UserPhoto? {
        // Blocks the calling thread until the query emits its first value.
        return getUserPhoto(userPhotoUuid).toBlocking().first()
    }

    private fun mapCursorToUserPhoto(cursor: Cursor?): UserPhoto {
        // A null cursor gives a UserPhoto whose fields are all null.
        val uuid = cursor?.getString(cursor.getColumnIndex(COLUMN_UUID))
        val data = cursor?.getString(cursor.getColumnIndex(COLUMN_IMAGEDATA))
        val timeCreated = cursor?.getString(cursor.getColumnIndex(COLUMN_TIME_CREATED))
        val status = cursor?.getString(cursor.getColumnIndex(COLUMN_STATUS))
        val timeReviewed = cursor?.getString(cursor.getColumnIndex(COLUMN_TIME_REVIEWED))

        return UserPhoto(uuid, data, timeCreated, status, timeReviewed = timeReviewed)
    }

    /**
     * Saves a user photo object into global cache.
     */
    private fun saveUserPhotoSyc(userPhoto: UserPhoto): Boolean {
        open()
        val values = ContentValues()
        values.put(COLUMN_UUID, userPhoto.uuid)
        values.put(COLUMN_IMAGEDATA, userPhoto.data)
        values.put(COLUMN_TIME_CREATED, userPhoto.timeCreated)
        values.put(COLUMN_STATUS, userPhoto.status)
        values.put(COLUMN_TIME_REVIEWED, userPhoto.timeReviewed)

        // A photo with a null uuid skips the lookup, so it always takes the insert branch.
        val existingPhoto = userPhoto.uuid?.let { getUserPhotoSync(it) }
        var created: Long = -1

        // `update` returns the number of rows changed, and `insert` returns the new row id or -1.
        // Only -1 is reported as failure.
        if (existingPhoto?.uuid != null && existingPhoto?.uuid.equals(userPhoto.uuid)) {
            created = db.update(TABLE, values, "$COLUMN_UUID LIKE ?", arrayOf(userPhoto.uuid)).toLong()
        } else {
            created = db.insert(TABLE, null, values)
        }

        Timber.d("Saved %d", created)
        return created != -1L
    }

    override fun onOpenRequested() {
        db = dbHelper.getSafeDB(true, TallatoSDK.SDKUtility.getAuthToken())
    }

    override suspend fun saveUserPhoto(userPhoto: UserPhoto): Response<UserPhotoResponse> {
        // Locks on this store so that concurrent saves cannot interleave their clear and write
        // steps. Because the table is emptied first, only the photo being saved remains
        // afterwards.
        synchronized(this) {
            open()
            db.delete(TABLE, null, null)
            close()
            saveUserPhotoSyc(userPhoto)
        }

        // The returned response comes from reading the table again, not from the save's Boolean
        // result.
        return getUserPhoto()
    }

    override suspend fun getUserPhoto(): Response<UserPhotoResponse> {
        // There is no WHERE clause, so the result is whichever single row `mapToOne` takes from
        // the table.
        val stmt = String.format("SELECT %s FROM %s", TextUtils.join(",", columns), TABLE)

        open()
        val cursor = db.rawQuery(stmt, null)
        if (cursor != null) {
            Timber.d("User Photo cursor count" + cursor.count)
        }
        val userPhotoResponse = UserPhotoResponse(SQLCipherLocalStore.mapToOne(cursor, cursorMapper))
        cursor.close()
        close()

        return Response(null, null, userPhotoResponse)
    }

    /**
     * Deletes all cached user photos.
     */
    override fun deleteAll() {
        // Failures are printed and swallowed, and the `finally` block closes the store on either
        // path.
        try {
            open()
            db.delete(TABLE, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            close()
        }
    }
}
