// Stand-in for the app's backend server, used by tests and the start command: the schedules (GTFS) it serves.
package backend;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The organization's timetable: stops, services (the weekdays they run on), trips and the days a
 * service is added or removed. The app downloads it as a GTFS SQLite database, written on each
 * request with the Android SQLite of the (Robolectric) host the stand-in runs in.
 */
public final class Gtfs {

    static final String AGENCY = "tallato-rail";

    /** A trip of a service, calling at stops: each {stop id, arrival, departure} ("HH:mm:ss"). */
    public static final class Trip {
        public final String id, serviceId;
        public final String[][] calls;

        public Trip(String id, String serviceId, String[]... calls) {
            this.id = id;
            this.serviceId = serviceId;
            this.calls = calls;
        }
    }

    /** Stop names by stop id. */
    public final Map<String, String> stops = new LinkedHashMap<>();
    /** Services by id: the weekdays they run on, Monday first ("1111100"). */
    public final Map<String, String> services = new LinkedHashMap<>();
    public final List<Trip> trips = new ArrayList<>();
    /** The days a service runs (1) or does not run (2) against its weekdays: {service id, yyyyMMdd, type}. */
    public final List<String[]> exceptions = new ArrayList<>();

    Gtfs() {
        stops.put("central", "Central Station");
        stops.put("harbor", "Harbor");
        stops.put("airport", "Airport");
        services.put("weekday", "1111100");
        services.put("weekend", "0000011");
        trips.add(new Trip("101", "weekday", new String[]{"central", "07:00:00", "07:00:00"},
                new String[]{"harbor", "07:20:00", "07:21:00"}, new String[]{"airport", "07:45:00", "07:45:00"}));
        trips.add(new Trip("103", "weekday", new String[]{"central", "17:10:00", "17:10:00"},
                new String[]{"airport", "17:50:00", "17:50:00"}));
        trips.add(new Trip("102", "weekday", new String[]{"airport", "08:00:00", "08:00:00"},
                new String[]{"central", "08:40:00", "08:40:00"}));
        trips.add(new Trip("201", "weekend", new String[]{"central", "10:00:00", "10:00:00"},
                new String[]{"airport", "10:40:00", "10:40:00"}));
    }

    /** Test hook: the service runs (type 1) or does not run (type 2) on the day (yyyyMMdd). */
    public synchronized void exception(String serviceId, String day, int type) {
        exceptions.add(new String[]{serviceId, day, String.valueOf(type)});
    }

    /** The GTFS database file: its 16 tables, and android_metadata that Android SQLite adds. */
    synchronized byte[] database() {
        try {
            File file = File.createTempFile("gtfs", ".db");
            file.delete();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            try {
                for (String table : new String[]{
                        "agency (agency_id TEXT, agency_name TEXT, agency_timezone TEXT)",
                        "agency_additional (agency_id TEXT)",
                        "feed_info (feed_publisher_name TEXT, feed_version TEXT)",
                        "routes (route_id TEXT, agency_id TEXT, route_short_name TEXT, route_type INTEGER)",
                        "stops (stop_id TEXT, stop_code TEXT, stop_name TEXT, stop_desc TEXT, stop_lat REAL, stop_lon REAL,"
                                + " zone_id TEXT, stop_url TEXT, location_type TEXT, parent_station TEXT, stop_timezone TEXT,"
                                + " wheelchair_boarding INTEGER, agency_id TEXT)",
                        "calendar (service_id TEXT, monday INTEGER, tuesday INTEGER, wednesday INTEGER, thursday INTEGER,"
                                + " friday INTEGER, saturday INTEGER, sunday INTEGER, start_date TEXT, end_date TEXT, agency_id TEXT)",
                        "calendar_dates (service_id TEXT, date TEXT, exception_type INTEGER, agency_id TEXT)",
                        "shapes (shape_id TEXT)",
                        "trips (route_id TEXT, service_id TEXT, trip_id TEXT, agency_id TEXT)",
                        "stop_times (trip_id TEXT, arrival_time TEXT, departure_time TEXT, stop_id TEXT, stop_sequence INTEGER,"
                                + " agency_id TEXT)",
                        "stop_regions (stop_id TEXT, region_id TEXT)",
                        "regions (region_id TEXT)",
                        "frequencies (trip_id TEXT)",
                        "transfers (from_stop_id TEXT, to_stop_id TEXT)",
                        "fare_rules (fare_id TEXT)",
                        "fare_attributes (fare_id TEXT)"}) {
                    db.execSQL("CREATE TABLE " + table);
                }
                db.execSQL("INSERT INTO agency VALUES (?, ?, ?)", new Object[]{AGENCY, "Tallato Rail", "America/Los_Angeles"});
                db.execSQL("INSERT INTO routes VALUES ('line', ?, 'Line', 2)", new Object[]{AGENCY});
                for (Map.Entry<String, String> stop : stops.entrySet()) {
                    db.execSQL("INSERT INTO stops (stop_id, stop_name, wheelchair_boarding, agency_id) VALUES (?, ?, 0, ?)",
                            new Object[]{stop.getKey(), stop.getValue(), AGENCY});
                }
                for (Map.Entry<String, String> service : services.entrySet()) {
                    Object[] row = new Object[11];
                    row[0] = service.getKey();
                    for (int day = 0; day < 7; day++) row[day + 1] = service.getValue().charAt(day) - '0';
                    row[8] = "20200101";
                    row[9] = "20991231";
                    row[10] = AGENCY;
                    db.execSQL("INSERT INTO calendar VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", row);
                }
                for (String[] exception : exceptions) {
                    db.execSQL("INSERT INTO calendar_dates VALUES (?, ?, ?, ?)",
                            new Object[]{exception[0], exception[1], Integer.parseInt(exception[2]), AGENCY});
                }
                for (Trip trip : trips) {
                    db.execSQL("INSERT INTO trips VALUES ('line', ?, ?, ?)", new Object[]{trip.serviceId, trip.id, AGENCY});
                    for (int i = 0; i < trip.calls.length; i++) {
                        db.execSQL("INSERT INTO stop_times VALUES (?, ?, ?, ?, ?, ?)", new Object[]{
                                trip.id, trip.calls[i][1], trip.calls[i][2], trip.calls[i][0], i + 1, AGENCY});
                    }
                }
            } finally {
                db.close();
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            file.delete();
            return bytes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
