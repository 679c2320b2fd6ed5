/*
 * Holds one service date exception row (service id, date, exception type, agency id) and lets it
 * travel between Android components as a Parcelable. parseCalendars turns a database Cursor into a
 * list of these rows and closes the cursor. writeToParcel and the Parcel constructor serialize the
 * four fields in one fixed order.
 */
package co.tallato.gtfs;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CalendarDates implements Parcelable {
    private String service_id;
    private int exception_type;
    private String service_date;
    private String agency_id;

    /**
     * The date argument comes second and exType third, which differs from the field declaration
     * order, so callers must keep to this parameter order.
     */
    public CalendarDates(String service_id, String date, int exType, String agency_id) {
        this.service_id = service_id;
        this.service_date = date;
        this.exception_type = exType;
        this.agency_id = agency_id;
    }

    public String getService_id() {
        return service_id;
    }

    public String getAgency_id() {
        return agency_id;
    }

    public int getException_type() {
        return exception_type;
    }

    public String getService_date() {
        return service_date;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: service id, date, exception
     * type, agency id. Changing one side without the other would assign values to the wrong
     * fields.
     */
    protected CalendarDates(Parcel in) {
        service_id = in.readString();
        service_date = in.readString();
        exception_type = in.readInt();
        agency_id = in.readString();
    }

    public static final Creator<CalendarDates> CREATOR = new Creator<CalendarDates>() {
        @Override
        public CalendarDates createFromParcel(Parcel in) {
            return new CalendarDates(in);
        }

        @Override
        public CalendarDates[] newArray(int size) {
            return new CalendarDates[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(service_id);
        dest.writeString(service_date);
        dest.writeInt(exception_type);
        dest.writeString(agency_id);
    }

    /**
     * Returns an empty list for a null cursor. An empty cursor also yields an empty list, but it
     * is still closed. Column indexes are looked up once by name before the row loop, so the
     * cursor must contain columns named service_id, date, exception_type and agency_id.
     */
    public static ArrayList<CalendarDates> parseCalendars(Cursor cur) {
        ArrayList<CalendarDates> calendars = new ArrayList<CalendarDates>();
        if (cur == null) {
            return calendars;
        } else {
            int col_service_id;
            String service_id;
            String date;
            int exception_type;
            String agency_id;
            if (cur.moveToFirst()) {
                col_service_id = cur.getColumnIndex("service_id");
                int col_date = cur.getColumnIndex("date");
                int col_exception_type = cur.getColumnIndex("exception_type");
                int col_agency_id = cur.getColumnIndex("agency_id");
                while (!cur.isAfterLast()) {
                    service_id = cur.getString(col_service_id);
                    date =  cur.getString(col_date);
                    exception_type = cur.getInt(col_exception_type);
                    agency_id = cur.getString(col_agency_id);

                    CalendarDates calendar = new CalendarDates(service_id, date, exception_type, agency_id);
                    calendars.add(calendar);
                    cur.moveToNext();
                }
            }
            cur.close();
        }

        return calendars;
    }



}
