/*
 * Caches notifications in the CachedNotifications table of an SQLCipher database, which the db
 * helper supplies whenever the base store opens. Reads select the listed columns and map each row
 * to a Notification. Saving replaces the whole table: it reads the current rows, deletes them,
 * then inserts the new list with read flags carried over by id. Marking as read updates matching
 * rows in place.
 */
package co.tallato.data.notification.local

import android.app.Application
import android.content.ContentValues
import android.text.TextUtils
import co.tallato.data.data_store.local.SQLCipherLocalStore
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.notification.Notification
import co.tallato.domain.model.notification.NotificationResponse
import net.sqlcipher.Cursor
import rx.functions.Func1
import timber.log.Timber

class NotificationLocalEntityStoreImpl(application: Application, private val dbHelper: NotificationDbHelper):
        SQLCipherLocalStore(application.applicationContext), NotificationLocalEntityStore {

    /**
     * The mapper looks each column up by name, so every column it reads must appear in this list.
     */
    private val columns: Array<String> = arrayOf(
            "id",
            "type",
            "title",
            "teaser",
            "link",
            "body",
            "show_in_tiles",
            "sender_uuid",
            "recipient_uuid",
            "time_created",
            "time_modified",
            "start_date",
            "end_date",
            "read")

    override fun onOpenRequested() {
        database = dbHelper.getSafeDb(true)
    }

    /**
     * to get the notifications in the db
     * @return the list of notifications
     */
    private val notificationSync: MutableList<Notification>
        get() {
            // Builds "SELECT id,type,...,read FROM CachedNotifications" with no WHERE clause, so
            // every cached row is returned.
            val query = String.format("SELECT %s FROM %s", TextUtils.join(",", columns), "CachedNotifications")
            open()
            val cursor = database!!.rawQuery(query, null)
            Timber.e("getNotification() " + cursor!!.count)
            close()
            return SQLCipherLocalStore.mapToList(cursor, notificationMapper)
        }

    /**
     * Reads the cursor's current row by column name. show_in_tiles and read are stored as
     * integers, and only 1 counts as true, so 0 or any other number gives false.
     */
    private val notificationMapper:Func1<Cursor, Notification> =
            Func1 { cursor ->
                val id = cursor!!.getString(cursor.getColumnIndex("id"))
                val type = cursor.getString(cursor.getColumnIndex("type"))
                val title = cursor.getString(cursor.getColumnIndex("title"))
                val teaser = cursor.getString(cursor.getColumnIndex("teaser"))
                val link: String? = cursor.getString(cursor.getColumnIndex("link"))
                val body: String? = cursor.getString(cursor.getColumnIndex("body"))
                val showInTiles = cursor.getInt(cursor.getColumnIndex("show_in_tiles"))
                val senderUuid: String? = cursor.getString(cursor.getColumnIndex("sender_uuid"))
                val receiverUuid: String? = cursor.getString(cursor.getColumnIndex("recipient_uuid"))
                val timeCreated: String? = cursor.getString(cursor.getColumnIndex("time_created"))
                val timeModified: String? = cursor.getString(cursor.getColumnIndex("time_modified"))
                val startDate = cursor.getString(cursor.getColumnIndex("start_date"))
                val endDate = cursor.getString(cursor.getColumnIndex("end_date"))
                val read = cursor.getInt(cursor.getColumnIndex("read"))

                Notification(id, type, title, teaser, link, body, (showInTiles == 1), senderUuid,
                        receiverUuid, timeCreated, timeModified, startDate, endDate, (read == 1))
            }

    /**
     * to save a notification in db
     */
    @Synchronized private fun saveNotificationSync(notification: Notification): Boolean {
        open()
        val cv = ContentValues()
        cv.put("id", notification.id)
        cv.put("type", notification.type)
        cv.put("title", notification.title)
        cv.put("teaser", notification.teaser)
        cv.put("link", notification.link)
        cv.put("body", notification.body)
        cv.put("show_in_tiles", notification.showInTiles)
        cv.put("sender_uuid", notification.senderUuid)
        cv.put("recipient_uuid", notification.recipientUuid)
        cv.put("time_created", notification.timeCreated)
        cv.put("time_modified", notification.timeModified)
        cv.put("start_date", notification.startDate)
        cv.put("end_date", notification.endDate)
        // read is written as 1 or 0 to match the mapper, which treats only 1 as read.
        cv.put("read", if (notification.read) 1 else 0)

        // insert returns the new row id or -1, so true means the row was written;
        // saveNotifications ignores this result.
        return (database!!.insert("CachedNotifications", null, cv) != -1L)
    }

    override fun deleteAll() {
        try {
            open()
            // A null where clause deletes every row. Failures are printed and swallowed, and the
            // database is closed in every case.
            database!!.delete("CachedNotifications", null, null)
        }catch (e:Exception){
            e.printStackTrace()
        }finally {
            close()
        }
    }

    /**
     * Wraps the whole cached list, possibly empty, with no error or message.
     */
    @Synchronized override suspend fun getNotifications(): Response<NotificationResponse> {
        return Response(null, null,
                NotificationResponse(notificationSync))
    }

    override suspend fun markNotificationAsRead(notificationId: String?): Response<Boolean> {
        val values = ContentValues()
        values.put("read", 1)
        open()
        // Rows match by id LIKE the given value. success is true when at least one row changed,
        // e.g. an unknown id updates 0 rows and gives false.
        val success = (database!!.update("CachedNotifications", values,
                "id" + " LIKE ?",
                arrayOf(notificationId)) > 0 )
        close()

        return Response(null, null, success)
    }

    @Synchronized override suspend fun saveNotifications(notifications: MutableList<Notification>): MutableList<Notification> {
        // The old rows must be read before deleteAll, or their read flags would be lost.
        val cachedNotifications = notificationSync
        deleteAll()

        for (notification: Notification in notifications) {
            // A cached row with the same id overwrites the incoming read flag, e.g. cached id 7
            // with read=true stays read even if the server sends false. Notifications with no
            // cached match keep their own flag.
            for (cached in cachedNotifications) {
                if (notification.id == cached.id) {
                    notification.read = cached.read
                }
            }
            saveNotificationSync(notification)
        }

        // Returns the list it was given, with read flags updated in place, whether or not each
        // insert succeeded.
        return notifications
    }
}
