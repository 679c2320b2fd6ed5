package co.tallato.domain.model.common;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's envelope for the Rx and Deferred calls: its errors, the server's clock and the data.
 */
public class BMResponse {
    @SerializedName("errors")
    private List<BMError> errors;
    @SerializedName("server_time")
    private String serverTime;
    @SerializedName("data")
    private Data data;

    public List<BMError> getErrors() {
        return errors == null ? new ArrayList<>() : errors;
    }

    public String getServerTime() {
        return serverTime;
    }

    public Data getData() {
        return data;
    }
}
