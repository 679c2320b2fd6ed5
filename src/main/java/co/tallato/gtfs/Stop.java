/*
 * Holds one stop row and carries it between Android components as a Parcelable. writeToParcel
 * writes the thirteen fields in constructor order, and the protected Parcel constructor reads them
 * back through the full constructor. CREATOR is what the platform calls to rebuild a Stop or an
 * array of them. The copy constructor makes a new Stop with the same values. Only four fields have
 * getters.
 */
package co.tallato.gtfs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the GTFS stops table.
 */
public class Stop implements Parcelable {
    private String stop_id;
    private String stop_code;
    private String stop_name;
    private String stop_desc;
    private float stop_lat;
    private float stop_lon;
    private String zone_id;
    private String stop_url;
    private String location_type;
    private String parent_station;
    private String stop_timezone;
    /**
     * Kept as an int, while location_type is kept as text. The parcel code must match each field's
     * type, pairing writeInt here with the readInt in the twelfth argument.
     */
    private int wheelchair_boarding;
    private String agency_id;

    /**
     * Leaves every field at its Java default: null strings, zero coordinates and zero
     * wheelchair_boarding.
     */
    public Stop() {}

    public Stop(String stop_id, String stop_code, String stop_name,
                String stop_desc, float stop_lat, float stop_lon, String zone_id,
                String stop_url, String location_type, String parent_station,
                String stop_timezone, int wheelchair_boarding, String agency_id) {
        this.stop_id = stop_id;
        this.stop_code = stop_code;
        this.stop_name = stop_name;
        this.stop_desc = stop_desc;
        this.stop_lat = stop_lat;
        this.stop_lon = stop_lon;
        this.zone_id = zone_id;
        this.stop_url = stop_url;
        this.location_type = location_type;
        this.parent_station = parent_station;
        this.stop_timezone = stop_timezone;
        this.wheelchair_boarding = wheelchair_boarding;
        this.agency_id = agency_id;
    }

    /**
     * Copies each field. The new Stop shares the same String instances, which cannot change.
     */
    public Stop(Stop src) {
        this(src.stop_id, src.stop_code, src.stop_name, src.stop_desc, src.stop_lat, src.stop_lon,
                src.zone_id, src.stop_url, src.location_type, src.parent_station, src.stop_timezone,
                src.wheelchair_boarding, src.agency_id);
    }

    public final String getIdentifier() { return stop_id; }

    public final String getStopName() { return stop_name; }

    public final String getStopTimezone() { return stop_timezone; }

    public final String getAgenctId() { return agency_id; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel constructor reads the fields back in this order.
        out.writeString(stop_id);
        out.writeString(stop_code);
        out.writeString(stop_name);
        out.writeString(stop_desc);
        out.writeFloat(stop_lat);
        out.writeFloat(stop_lon);
        out.writeString(zone_id);
        out.writeString(stop_url);
        out.writeString(location_type);
        out.writeString(parent_station);
        out.writeString(stop_timezone);
        out.writeInt(wheelchair_boarding);
        out.writeString(agency_id);
    }

    protected Stop(Parcel in) {
        // Java evaluates arguments left to right, so each read takes the next value in the order
        // writeToParcel wrote them. Adding, dropping or reordering a field on one side only shifts
        // every later value into the wrong field.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readFloat(),
                in.readFloat(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readInt(), in.readString());
    }

    @Override
    public int describeContents() {
        // Only strings and numbers are written, so no file descriptor flag is reported.
        return 0;
    }

    public static final Parcelable.Creator<Stop> CREATOR = new Parcelable.Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel in) {
            return new Stop(in);
        }

        @Override
        public Stop[] newArray(int size) {
            // The array starts filled with null for the platform to fill.
            return new Stop[size];
        }
    };
}
