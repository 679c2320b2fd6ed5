package co.tallato.sdk;

/**
 * A server error as the SDK's network callbacks report it.
 */
public class BMError {
    private final int code;

    public BMError(int code) {
        this.code = code;
    }

    /** The code of the envelope's error, for example 10000 when the app must be updated. */
    public int getCode() {
        return code;
    }
}
