/*
 * Downloads the server's GTFS database into a side file and keeps it only when it has tables. Stop
 * and trip queries then run as raw SQL against that file. Every read goes through read(), which
 * checks that the file exists, hands a helper to DownloadedDbsManager, opens the database, runs
 * the query and closes it in finally. Cursors are mapped through the rows, text and stop helpers.
 * All work runs on Dispatchers.IO.
 */
package co.tallato.data.gtfs

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.GTFSRepository
import co.tallato.gtfs.Agency
import co.tallato.gtfs.DataObjects.Schedule
import co.tallato.gtfs.DownloadFileDatabaseHelper
import co.tallato.gtfs.DownloadedDbsManager
import co.tallato.gtfs.Stop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The schedules: the GTFS database the server serves, kept in the app's databases folder and read
 * through DownloadedDbsManager.
 */
class GTFSRepositoryImpl(private val context: Context, private val api: CoroutineOvertureApi) : GTFSRepository {

    /**
     * This is a getter, so the path is worked out again on each access; getDatabasePath does not
     * create the folder.
     */
    private val databaseFile: File
        get() = context.getDatabasePath(DATABASE_NAME)

    override suspend fun downloadDatabase() = withContext(Dispatchers.IO) {
        // The download is written beside the kept file, for example gtfs.db.download next to
        // gtfs.db, so the file being read stays untouched until the rename.
        val download = File(databaseFile.path + ".download")
        // The databases folder may not exist yet before anything has been stored there.
        download.parentFile?.mkdirs()
        // The use blocks close both the body and the file stream, also when copying throws.
        api.getGtfsDatabase().use { body -> download.outputStream().use { body.byteStream().copyTo(it) } }
        // A file without the tables of a schedules database is dropped, and the one kept stays.
        if (DownloadFileDatabaseHelper(context, download.path).allDatabaseTables.isEmpty()) {
            download.delete()
        } else {
            download.renameTo(databaseFile)
        }
        // Makes withContext return Unit rather than the Boolean from the if/else.
        Unit
    }

    /**
     * Reads only the id and timezone of each agency, across all agencies.
     */
    override suspend fun getAgencies(): Response<List<Agency>> = read { database ->
        database.rawQuery("SELECT agency_id, agency_timezone FROM agency", null)
            .rows { Agency(text("agency_id"), text("agency_timezone")) }
    }

    /**
     * Lists every stop of every agency, sorted by name.
     */
    override suspend fun getOriginStops(): Response<List<Stop>> = read { database ->
        database.rawQuery("SELECT * FROM stops ORDER BY stop_name", null).rows { stop() }
    }

    /**
     * Keeps the stops that come later in the same trip (same trip_id and agency_id, higher
     * stop_sequence). For example, a trip X(1), Y(2), Z(3) with origin Y gives Z only. DISTINCT
     * lists a stop once even when many trips reach it.
     */
    override suspend fun getDestinations(originId: String): Response<List<Stop>> = read { database ->
        database.rawQuery("SELECT DISTINCT s.* FROM stop_times o " +
                "JOIN stop_times d ON d.trip_id = o.trip_id AND d.agency_id = o.agency_id AND d.stop_sequence > o.stop_sequence " +
                "JOIN stops s ON s.stop_id = d.stop_id AND s.agency_id = d.agency_id " +
                "WHERE o.stop_id = ? ORDER BY s.stop_name", arrayOf(originId)).rows { stop() }
    }

    /**
     * A trip runs on the day when its service is added that day (calendar_dates exception 1), or
     * when the service's calendar runs on that weekday within its dates and the service is not
     * removed that day (exception 2).
     */
    override suspend fun getSchedules(originId: String, destinationId: String, date: Date): Response<List<Schedule>> = read { database ->
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(date)
        // Sunday is 1 and gives index 0, "sunday"; Saturday is 7 and gives "saturday". The column
        // name is written into the SQL because a column cannot be a bound argument, and it only
        // ever comes from WEEKDAYS.
        val weekday = WEEKDAYS[Calendar.getInstance().apply { time = date }.get(Calendar.DAY_OF_WEEK) - 1]
        // day is bound four times: for the added exception, for start_date, for end_date and for
        // the removed exception. Fixed-width yyyyMMdd text sorts in date order, so <= and >=
        // compare days.
        database.rawQuery("SELECT t.trip_id, t.agency_id, o.departure_time, d.arrival_time FROM trips t " +
                "JOIN stop_times o ON o.trip_id = t.trip_id AND o.agency_id = t.agency_id " +
                "JOIN stop_times d ON d.trip_id = t.trip_id AND d.agency_id = t.agency_id AND d.stop_sequence > o.stop_sequence " +
                "WHERE o.stop_id = ? AND d.stop_id = ? " +
                "AND (t.service_id IN (SELECT service_id FROM calendar_dates WHERE agency_id = t.agency_id AND date = ? AND exception_type = 1) " +
                "OR (t.service_id IN (SELECT service_id FROM calendar WHERE agency_id = t.agency_id AND $weekday = 1 AND start_date <= ? AND end_date >= ?) " +
                "AND t.service_id NOT IN (SELECT service_id FROM calendar_dates WHERE agency_id = t.agency_id AND date = ? AND exception_type = 2))) " +
                "ORDER BY o.departure_time", arrayOf(originId, destinationId, day, day, day, day))
            .rows { Schedule(text("trip_id"), text("agency_id"), text("departure_time"), text("arrival_time")) }
    }

    /** Reads the database kept; none kept yet is a FileNotFoundException. */
    private suspend fun <T> read(query: (SQLiteDatabase) -> T): Response<T> = withContext(Dispatchers.IO) {
        // A missing file throws out of the suspend call instead of coming back inside a Response.
        val helper = DownloadFileDatabaseHelper(context, databaseFile.path)
        if (!helper.checkDataBase()) throw FileNotFoundException(databaseFile.path)
        DownloadedDbsManager.initializeInstance(helper)
        val database = DownloadedDbsManager.getInstance().openDatabase()
        // query runs in full before the finally closes the database, so its result must not keep
        // reading the database afterwards.
        try {
            Response(data = query(database))
        } finally {
            DownloadedDbsManager.getInstance().closeDatabase()
        }
    }

    /**
     * Reads every row into a list and closes the cursor through use, so nothing touches it after
     * read() closes the database.
     */
    private fun <T> Cursor.rows(row: Cursor.() -> T): List<T> = use {
        val rows = ArrayList<T>()
        while (moveToNext()) rows.add(row())
        rows
    }

    /**
     * Returns null for an SQL NULL; a column name the query lacks throws IllegalArgumentException.
     */
    private fun Cursor.text(column: String): String? = getString(getColumnIndexOrThrow(column))

    /**
     * Needs every stops column, which is why the queries select s.* or *.
     */
    private fun Cursor.stop() = Stop(text("stop_id"), text("stop_code"), text("stop_name"), text("stop_desc"),
        getFloat(getColumnIndexOrThrow("stop_lat")), getFloat(getColumnIndexOrThrow("stop_lon")), text("zone_id"),
        text("stop_url"), text("location_type"), text("parent_station"), text("stop_timezone"),
        getInt(getColumnIndexOrThrow("wheelchair_boarding")), text("agency_id"))

    companion object {
        // The download side file's name is built from this path, so both files stay in the same
        // folder.
        private const val DATABASE_NAME = "gtfs.db"

        /** The calendar table's weekday columns, by Calendar.DAY_OF_WEEK - 1. */
        private val WEEKDAYS = arrayOf("sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday")
    }
}
