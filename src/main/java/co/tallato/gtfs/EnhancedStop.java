/*
 * Extends Stop with one mutable availability flag and keeps that flag through copying and
 * parceling. Parceling appends the flag after Stop's own data, and the private Parcel constructor
 * reads it back after the Stop part.
 */
package co.tallato.gtfs;

import android.os.Parcel;
import android.os.Parcelable;

public class EnhancedStop extends Stop implements Parcelable {
    private boolean available;

    public EnhancedStop(String stop_id, String stop_code, String stop_name,
                        String stop_desc, float stop_lat, float stop_lon, String zone_id,
                        String stop_url, String location_type, String parent_station,
                        String stop_timezone, int wheelchair_boarding, String agency_id, boolean isAvailable) {
        super(stop_id, stop_code, stop_name, stop_desc, stop_lat, stop_lon,
                zone_id, stop_url, location_type, parent_station, stop_timezone,
                wheelchair_boarding, agency_id);
        this.available = isAvailable;

    }
    /**
     * Copies the Stop fields through the Stop copy constructor and sets availability separately,
     * since a plain Stop carries none.
     */
    public EnhancedStop(Stop src, boolean isAvailable) {
        super(src);
        this.available = isAvailable;
    }
    public EnhancedStop(EnhancedStop src) {
        super(src);
        this.available = src.getAvailable();
    }
    public final boolean getAvailable() { return available; }

    public void setAvailable(boolean val) {
        available = val;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(available ? 1 : 0); // 1 is true, 0 is false
    }

    private EnhancedStop(Parcel in) {
        super(in);
        // Any value other than 1 reads as false. This read must follow super(in) so that it
        // consumes the int written after Stop's fields.
        available = (in.readInt() == 1);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Lets Android rebuild an EnhancedStop, rather than a plain Stop, from a parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<EnhancedStop> CREATOR = new Parcelable.Creator<EnhancedStop>() {
        @Override
        public EnhancedStop createFromParcel(Parcel in) {
            return new EnhancedStop(in);
        }

        @Override
        public EnhancedStop[] newArray(int size) {
            return new EnhancedStop[size];
        }
    };
}
