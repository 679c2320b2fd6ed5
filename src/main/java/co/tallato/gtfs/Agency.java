package co.tallato.gtfs;

/**
 * A row of the GTFS agency table: the agency's id and the time zone its timetable times are in.
 */
public class Agency {
    private final String agency_id;
    private final String agency_timezone;

    public Agency(String agency_id, String agency_timezone) {
        this.agency_id = agency_id;
        this.agency_timezone = agency_timezone;
    }

    public String getAgency_id() {
        return agency_id;
    }

    public String getAgency_timezone() {
        return agency_timezone;
    }
}
