package co.tallato.gtfs;

/**
 * What the schedules database answers beyond its plain rows.
 */
public class DataObjects {

    /**
     * One trip from an origin stop to a destination stop: the trip, its agency, the departure
     * time at the origin and the arrival time at the destination ("HH:mm:ss", agency time).
     */
    public static class Schedule {
        private final String tripId;
        private final String agencyId;
        private final String tripDepartureTime;
        private final String tripArrivalTime;

        public Schedule(String tripId, String agencyId, String tripDepartureTime, String tripArrivalTime) {
            this.tripId = tripId;
            this.agencyId = agencyId;
            this.tripDepartureTime = tripDepartureTime;
            this.tripArrivalTime = tripArrivalTime;
        }

        public String getTripId() {
            return tripId;
        }

        public String getAgencyId() {
            return agencyId;
        }

        public String getTripDepartureTime() {
            return tripDepartureTime;
        }

        public String getTripArrivalTime() {
            return tripArrivalTime;
        }
    }
}
