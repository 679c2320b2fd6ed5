/*
 * Holds one stop time row plus its agency and passes it between Android components as a
 * Parcelable. writeToParcel writes the ten fields in constructor order, the protected Parcel
 * constructor reads them back through the full constructor, and CREATOR rebuilds single objects
 * and arrays for the platform. The copy constructor builds a StopTime with the same values. Only
 * trip id, arrival time, departure time and agency id have getters.
 */
package co.tallato.gtfs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the GTFS stop_times table, with the agency it belongs to.
 */
public class StopTime implements Parcelable {
    private String trip_id;
    /**
     * Times are kept as the text given; nothing here parses or checks them.
     */
    private String arrival_time;
    private String departure_time;
    private String stop_id;
    private int stop_sequence;
    private String stop_headsign;
    private int pickup_type;
    private int drop_off_type;
    private float shape_dist_traveled;
    private String agency_id;

    public StopTime(String trip_id, String arrival_time,
                    String departure_time, String stop_id, int stop_sequence,
                    String stop_headsign, int pickup_type, int drop_off_type,
                    float shape_dist_traveled, String agency_id) {
        this.trip_id = trip_id;
        this.arrival_time = arrival_time;
        this.departure_time = departure_time;
        this.stop_id = stop_id;
        this.stop_sequence = stop_sequence;
        this.stop_headsign = stop_headsign;
        this.pickup_type = pickup_type;
        this.drop_off_type = drop_off_type;
        this.shape_dist_traveled = shape_dist_traveled;
        this.agency_id = agency_id;
    }

    /**
     * Copies every field. The new object shares the same String instances, which cannot change.
     */
    public StopTime(StopTime src) {
        this(src.trip_id, src.arrival_time, src.departure_time, src.stop_id, src.stop_sequence,
                src.stop_headsign, src.pickup_type, src.drop_off_type, src.shape_dist_traveled,
                src.agency_id);
    }

    public final String getTripId() { return trip_id; }

    public final String getArrivalTime() { return arrival_time; }

    public final String getDepartureTime() { return departure_time; }

    public final String getAgencyId() { return agency_id; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel constructor reads the fields back in this order.
        out.writeString(trip_id);
        out.writeString(arrival_time);
        out.writeString(departure_time);
        out.writeString(stop_id);
        out.writeInt(stop_sequence);
        out.writeString(stop_headsign);
        out.writeInt(pickup_type);
        out.writeInt(drop_off_type);
        out.writeFloat(shape_dist_traveled);
        out.writeString(agency_id);
    }

    protected StopTime(Parcel in) {
        // Reads run left to right as Java evaluates arguments. The fifth, seventh and eighth reads
        // are readInt and the ninth is readFloat, matching what writeToParcel wrote. A type or
        // order mismatch on either side shifts every later field.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(),
                in.readString(), in.readInt(), in.readInt(), in.readFloat(), in.readString());
    }

    @Override
    public int describeContents() {
        // Reports no file descriptor flag, since only strings and numbers are written.
        return 0;
    }

    public static final Parcelable.Creator<StopTime> CREATOR = new Parcelable.Creator<StopTime>() {
        @Override
        public StopTime createFromParcel(Parcel in) {
            return new StopTime(in);
        }

        @Override
        public StopTime[] newArray(int size) {
            // An array of nulls that the platform fills when it unparcels several stop times.
            return new StopTime[size];
        }
    };
}
