/*
 * Extends StopTime with four strings: the trip's departure and arrival times and its origin and
 * destination stop ids. A copy constructor duplicates all fields. Parceling writes the StopTime
 * part first and then these four strings in a fixed order, which the private Parcel constructor
 * reads back.
 */
package co.tallato.gtfs;

import android.os.Parcel;
import android.os.Parcelable;

public class EnhancedStopTime extends StopTime implements Parcelable {
    private String trip_departure_time;
    private String trip_arrival_time;
    private String origin_stop_id;
    private String destination_stop_id;

    /**
     * The first ten arguments go straight to StopTime, and only the last four are stored here.
     */
    public EnhancedStopTime(String trip_id, String arrival_time,
                            String departure_time, String stop_id, int stop_sequence,
                            String stop_headsign, int pickup_type, int drop_off_type,
                            float shape_dist_traveled, String agency_id,
                            String trip_departure_time, String trip_arrival_time,
                            String origin_stop_id, String destination_stop_id) {
        super(trip_id, arrival_time, departure_time, stop_id, stop_sequence,
                stop_headsign, pickup_type, drop_off_type, shape_dist_traveled,
                agency_id);
        this.trip_departure_time = trip_departure_time;
        this.trip_arrival_time  = trip_arrival_time;
        this.origin_stop_id = origin_stop_id;
        this.destination_stop_id = destination_stop_id;
    }

    /**
     * The four extra fields are String references, so the copy shares them with src; because Java
     * strings are immutable, neither object can change the other's values.
     */
    public EnhancedStopTime(EnhancedStopTime src) {
        super(src);
        this.trip_departure_time = src.getTripDepartureTime();
        this.trip_arrival_time = src.getTripArrivalTime();
        this.origin_stop_id = src.getOriginStopId();
        this.destination_stop_id = src.getDestinationStopId();
    }

    public final String getTripDepartureTime() { return trip_departure_time; }

    public final String getTripArrivalTime() { return trip_arrival_time; }

    public final String getOriginStopId() { return origin_stop_id; }

    public final String getDestinationStopId() { return destination_stop_id; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.trip_departure_time);
        out.writeString(this.trip_arrival_time);
        out.writeString(this.origin_stop_id);
        out.writeString(this.destination_stop_id);
    }
    /**
     * The order must mirror writeToParcel: departure time, arrival time, origin stop id,
     * destination stop id. All four are read after super(in) consumes the StopTime part.
     */
    private EnhancedStopTime(Parcel in) {
        super(in);
        trip_departure_time   = in.readString();
        trip_arrival_time     = in.readString();
        origin_stop_id        = in.readString();
        destination_stop_id   = in.readString();

    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Needed so that a parcel is rebuilt as an EnhancedStopTime with its extra fields instead of a
     * plain StopTime.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<EnhancedStopTime> CREATOR = new Parcelable.Creator<EnhancedStopTime>() {
        @Override
        public EnhancedStopTime createFromParcel(Parcel in) {
            return new EnhancedStopTime(in);
        }

        @Override
        public EnhancedStopTime[] newArray(int size) {
            return new EnhancedStopTime[size];
        }
    };
}
